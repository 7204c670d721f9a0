/*
 * Pairs one queue manager with an in-use flag that the pool checks and sets when lending
 * connections. release only clears the flag and leaves the queue manager connected for reuse.
 */
package com.welbera.cbif.etp.services.mq;

import com.ibm.mq.MQQueueManager;

/**
 * MQ队列管理器连接
 */
public class MQManagerConnection
{
    private   MQQueueManager queueManager;
    private   boolean isUsing=false;

    public MQManagerConnection(MQQueueManager queueManager)
    {
        this.queueManager=queueManager;
    }

    public MQQueueManager getQueueManager( )
    {
        return queueManager;
    }

    public void setQueueManager(MQQueueManager queueManager)
    {
        this.queueManager = queueManager;
    }

    public synchronized boolean isUsing()
    {
        return isUsing;
    }

    public synchronized void setUsing(boolean isUsing)
    {
        this.isUsing = isUsing;
    }

    public  void release( )
    {
        this.setUsing(false);
    }
}
