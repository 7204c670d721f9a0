package com.welbera.cbif.etp.base;

/**
 * Thrown Exception when add DataElementButton to DataContainer
 * if the child element name is already exist.
 */
public class ETPObjectExistException extends ETPException
{

    public ETPObjectExistException(){
        super();
    }
    public ETPObjectExistException(String message)
    {
        // The message shows as "Super Error Message" in ETPException.getMessage.
        super(message);        
    }
}
