/*
 * Exception type for the MQ service layer; every constructor passes its arguments straight to
 * ETPException and adds no state of its own.
 */
package com.welbera.cbif.etp.services.mq;

import com.welbera.cbif.etp.base.ETPException;

public class ETPMQException extends ETPException
{

	private static final long serialVersionUID = -4240307878147305659L;

	public ETPMQException( )
	{
		super();
	}

	public ETPMQException( String title )
	{
		super(title);
	}

	public ETPMQException( String title , String errLocal , String errMsg )
	{
		super(title , errLocal , errMsg);
	}
}
