/*
 * A subtype of ETPMQException that the connection pool throws when it cannot hand out a queue
 * manager connection; its constructors only forward to the parent.
 */
package com.welbera.cbif.etp.services.mq;

/**
 * 当找不到队列管理器时抛出的异常
 */
public class ETPMQQueueManagerNotFoundException extends ETPMQException
{
	private static final long serialVersionUID = 4074517485724589804L;

	public ETPMQQueueManagerNotFoundException()
    {
        super();
    }

    public ETPMQQueueManagerNotFoundException(String title)
    {
        super(title);
    }

    public ETPMQQueueManagerNotFoundException(String title, String errLocal, String errMsg)
    {
        super(title, errLocal, errMsg);
    }
}
