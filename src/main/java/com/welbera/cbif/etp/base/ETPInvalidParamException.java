package com.welbera.cbif.etp.base;

/**
 * Thrown Exception when an invalid parameter is given.
 */
public class ETPInvalidParamException extends ETPException
{

    public ETPInvalidParamException(){
        super();
    }
    public ETPInvalidParamException(String message)
    {
        // The message shows as "Super Error Message" in ETPException.getMessage.
        super(message);        
    }
}
