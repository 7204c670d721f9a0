/*
 * Wraps one pooled queue manager connection and one queue opened on it, and sends or receives MQ
 * messages through that queue. The caller supplies the resource and the manager connection, then
 * calls establishReceiveQueue or establishSendQueue before any send or receive, because both use
 * the mqQueue field that only establishQueue sets. The receive overloads build an MQMessage with
 * the resource's character set and optional ids, and all of them end in receive(MQMessage, long).
 * The send overloads likewise end in send(MQMessage). release closes the queue and clears the
 * manager connection's in-use flag so the pool can lend it again.
 */
package com.welbera.cbif.etp.services.mq;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;

/**
 * MQ资源获取连接服务
 */
public class MQConnectionImp
{
	/**
	 * Supplies the queue names, open options, default timeout and character set; receive(byte[])
	 * and send(Object) read it directly, so it must be set before they are called.
	 */
	private MQResource          mqResource     = null;                // MQ资源属性
	private MQManagerConnection mqManagerConn  = null;                // MQ队列管理器连接
	/**
	 * Null until establishQueue runs; a send or receive before that fails inside its try block and
	 * comes out as an ETPMQException.
	 */
	private MQQueue             mqQueue        = null;                // MQ队列

	public MQConnectionImp(  )
	{
		super();
	}

	public MQConnectionImp( MQResource mqResource, MQManagerConnection mqManagerConn )
	{
		this.mqResource = mqResource;
		this.mqManagerConn = mqManagerConn;
	}

	/*
	 * 获取MQ消息接收队列实例
	 */
	public void establishReceiveQueue( ) throws MQException, ETPMQException
	{
		// Without a resource there are no queue names or open options, so the method fails before
		// touching the manager connection.
		if( mqResource != null )
		{
			establishQueue( mqResource.getReceiveQueueName() , mqResource.getReceiveQOpenOptions() );
		}
		else
		{
			throw new ETPMQException( "establishReceiveQueue" , "MQConnectionImp.establishReceiveQueue()" , "the MQResource  can't be null, please define it!" );
		}
	}

	/*
	 * 获取MQ消息发送队列实例
	 */
	public void establishSendQueue( ) throws MQException, ETPMQException
	{
		if( mqResource != null )
		{
			establishQueue( mqResource.getSendQueueName() , mqResource.getSendQOpenOptions() );
		}
		else
		{
			throw new ETPMQException( "establishSendQueue" , "MQConnectionImp.establishSendQueue()" , "the MQResource  can't be null, please define it!" );
		}
	}

	/*
	 * 获取MQEndPoint
	 */
	private void establishQueue( String queueName , int openOptions ) throws MQException, ETPMQException
	{
		// Opens the named queue on this connection's queue manager with the given options and
		// keeps it in mqQueue for the send and receive methods.
		if( mqManagerConn != null )
		{
			MQQueueManager mqQueueManager = mqManagerConn.getQueueManager( );
			mqQueue = mqQueueManager.accessQueue( queueName , openOptions );
		}
		else
		{
			throw new ETPMQException( "MQConnectionImp" , "MQConnectionImp.establishQueue(String, int)" , "the MQManagerConnection can't be null, please define it!" );
		}
	}

	/**
	 * 释放MQ连接，回到连接池
	 */
	public synchronized void release( )
	{
		try
		{
			// The pooled manager connection is handed back whether or not a queue was opened. A
			// close failure is swallowed, and mqQueue then stays as it was.
			try
			{
				if( mqQueue != null )
				{
					mqQueue.close( );
					// Cleared so that a second release does not try to close the same queue again.
					mqQueue = null;
				}
			}
			finally
			{
				if( mqManagerConn != null )
				{
					mqManagerConn.release( );
				}
			}
		}
		catch( MQException e )
		{

		}
	}

	/**
	 * 接收消息使用默认配置的超时时间
	 * 
	 * @param messageId
	 *        :接收指定消息ID的消息，当messageId=null时，接收队列中的首条消息
	 * @return
	 * @throws ETPMQException
	 */
	public Object receive( byte[] messageId ) throws ETPMQException
	{
		// Passes a null correlation id, so only the message id, if one is given, filters the get.
		return receive( messageId , null , mqResource.getTimeOut( ) );
	}

	/**
	 * 接收消息使用指定时间的超时时间
	 * 
	 * @param messageId
	 *        :接收指定消息ID的消息，当messageId=null时，接收队列中的首条消息
	 * @param timeOut
	 *        :接收超时时间，单位：毫秒。当timeOut<=0时，为等待时间无限期等待
	 * @return
	 * @throws ETPMQException
	 */
	public Object receive( byte[] messageId , long timeOut ) throws ETPMQException
	{
		return receive( messageId , null , timeOut );
	}

	/**
	 * 接收消息使用指定时间的超时时间
	 * 
	 * @param timeOut
	 *        :接收超时时间，单位：毫秒。当timeOut<=0时，为等待时间无限期等待
	 * @return
	 * @throws ETPMQException
	 */
	public Object receive( long timeOut ) throws ETPMQException
	{
		return receive( null , null , timeOut );
	}

	/**
	 * 接收消息使用指定时间的超时时间
	 * 
	 * @param messageId
	 *        :接收指定消息ID的消息，当messageId=null时，接收队列中的首条消息
	 * @param correlationId
	 *        :接收指定相关消息ID的消息，当correlationId=null时，不按相关消息ID过滤
	 * @param timeOut
	 *        :接收超时时间，单位：毫秒。当timeOut<=0时，为等待时间无限期等待
	 * @return
	 * @throws ETPMQException
	 */
	public Object receive( byte[] messageId , byte[] correlationId , long timeOut ) throws ETPMQException
	{
		// A fresh message carries the resource's character set. The ids are set only when
		// non-null; otherwise they keep their defaults and the get does not filter on them.
		MQMessage mqMessage = new MQMessage( );
		mqMessage.characterSet = mqResource.getCharSet( );
		if( messageId != null )
		{
			mqMessage.messageId = messageId;
		}
		if( correlationId != null )
		{				
			mqMessage.correlationId = correlationId;
		}
		receive( mqMessage , timeOut );
		return mqMessage;
	}

	/**
	 * 接收消息,超时或无消息时抛出异常
	 * 
	 * @param mqMessage
	 *        :接收消息的载体，可预先设置消息ID、相关消息ID
	 * @param timeOut
	 *        :接收超时时间，单位：毫秒。当timeOut<=0时，为等待时间无限期等待
	 * @throws ETPMQException
	 */
	public void receive( MQMessage mqMessage , long timeOut ) throws ETPMQException
	{
		MQGetMessageOptions getOptions = new MQGetMessageOptions( );
		getOptions.options = 1; // MQGMO_WAIT

		// A positive timeout becomes the wait interval in milliseconds, for example 3000 waits
		// three seconds. Zero or a negative value becomes -1, the unlimited wait. A long above
		// Integer.MAX_VALUE wraps in the int cast.
		if( timeOut > 0 )
		{
			getOptions.waitInterval = ( int ) timeOut;
		}
		else
		{
			getOptions.waitInterval = -1;
		}

		try
		{
			// The get fills mqMessage in place. A zero-length message is turned into an exception,
			// so the caller either gets a non-empty message or an ETPMQException carrying the
			// cause's text, including MQ's no-message-available reason on timeout.
			mqQueue.get( mqMessage , getOptions );
			int dataLength = mqMessage.getMessageLength( );
			if( dataLength <= 0 )
			{
				throw new Exception( "MQConnectionImp.receive(byte[], long)：No Message available!" );
			}
		}
		catch( Exception e )
		{
			throw new ETPMQException( "receive message error" , "MQConnectionImp.receive(byte[], long)" , e.getMessage( ) );
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param mqMessage
	 * @return
	 * @throws ETPMQException
	 */
	public byte[] send( MQMessage mqMessage ) throws ETPMQException
	{
		if( mqMessage == null )
		{
			throw new ETPMQException( "the MQMessage can't be null!" , "MQConnectionImp.send(MQMessage)" , "the Object[MQMessage] can't be null!" );
		}

		MQPutMessageOptions pmo = new MQPutMessageOptions( );// accept the defaults, same as MQPMO_DEFAULT constant

		try
		{
			// Puts the message with default put options.
			mqQueue.put( mqMessage , pmo );
		}
		catch( Exception e )
		{
			throw new ETPMQException( "Exception when send the MQMessage" , "MQConnectionImp.send(MQMessage)" , e.getMessage( ) );
		}

		// The id is read after the put, so an id that MQ assigns during the put is the one
		// returned.
		return mqMessage.messageId;
	}

	/**
	 * 发送消息
	 * 
	 * @param message
	 * @return
	 * @throws ETPMQException
	 */
	public byte[] send( Object message ) throws ETPMQException
	{
		MQMessage mqMessage = new MQMessage( );
		mqMessage.characterSet = mqResource.getCharSet( );
		try
		{
			// A String is written as text in the message's character set; any other object goes
			// through Java serialization in writeObject, so the receiver must deserialize it.
			if( String.class.isInstance( message ) )
			{
				mqMessage.writeString( ( String ) message );
			}
			else
			{
				mqMessage.writeObject( message );
			}
		}
		catch( IOException e )
		{
			throw new ETPMQException( "write message error" , "MQConnectionImp.send(Object)" , e.getMessage( ) );
		}
		return send( mqMessage );
	}

	public MQResource getMqResource( )
	{
		return mqResource;
	}

	public void setMqResource( MQResource mqResource )
	{
		this.mqResource = mqResource;
	}

	public MQManagerConnection getMqManagerConn( )
	{
		return mqManagerConn;
	}

	public void setMqManagerConn( MQManagerConnection mqManagerConn )
	{
		this.mqManagerConn = mqManagerConn;
	}

	public MQQueue getMqQueue( )
	{
		return mqQueue;
	}

}
