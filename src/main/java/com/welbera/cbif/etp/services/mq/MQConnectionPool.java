package com.welbera.cbif.etp.services.mq;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.welbera.cbif.etp.base.ETPConstance;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息队列连接池
 */
public class MQConnectionPool implements Serializable
{

	private static final long serialVersionUID     = -4914017649049779914L;

	/**
	 * Connections are reused by taking the first free entry. getMQManagerConnection never grows
	 * the list past maxConnections.
	 */
	private MQManagerResource managerResource      = null;
	private ArrayList<MQManagerConnection> mqManagerConns  = new ArrayList<MQManagerConnection>( );

	@SuppressWarnings( "unused" )
	private MQConnectionPool(  )
	{
		
	}
	
	public MQConnectionPool( MQManagerResource resource )
	{
		managerResource = resource;
		init( );
	}

	/**
	 * 初始化连接池
	 */
	public void init( )
	{
		creatMinMQManagerConnection( );
	}

	/**
	 * 创建最小数量的与MQ队列管理器的连接
	 */
	private void creatMinMQManagerConnection( )
	{
		MQManagerConnection managerConn = null;
		// A failed connect is reported to the monitor and skipped, so the pool can start with
		// fewer than minConnections, even none. Later demand fills it.
		for( int i = 0; i < managerResource.getMinConnections( ); i++ )
		{
			try
			{
				managerConn = createMQManagerConnection( );
				mqManagerConns.add( managerConn );
			}
			catch( MQException e )
			{
				ETPConstance.sendMessageToMonitor( "创建MQ队列管理器["+ managerResource.getMqQueueMgrName( )+ "]最小连接异常："+ e.getMessage( ) );
			}
		}
	}

	/**
	 * 与MQ队列管理器连接
	 * 
	 * @throws MQException
	 */
	private MQManagerConnection createMQManagerConnection( ) throws MQException
	{
		return new MQManagerConnection( getMQQueueManager( managerResource ) );
	}

	/**
	 * 与MQ队列管理器连接
	 * 
	 * @throws MQException
	 */
	private MQQueueManager getMQQueueManager( MQManagerResource managerResource ) throws MQException
	{
		// MQEnvironment fields are static and shared by the whole process, so they must be set
		// right before the constructor that reads them. They are set for the client way, and the
		// host is cleared otherwise so the binding way is used.
		synchronized( MQEnvironment.class )
		{
			if( managerResource.isClientWay( ) == true )
			{
				MQEnvironment.hostname = managerResource.getHostName( );
				MQEnvironment.port = managerResource.getPort( );
				MQEnvironment.channel = managerResource.getChannelName( );
				MQEnvironment.CCSID = managerResource.getCharSet( );
			}
			else
			{
				MQEnvironment.hostname = null;
			}

			return new MQQueueManager( managerResource.getMqQueueMgrName( ) );
		}
	}

	/**
	 * 获取一个空闲的MQ队列管理器
	 * 
	 * @throws ETPMQQueueManagerNotFoundException
	 */
	public synchronized MQManagerConnection getMQManagerConnection( ) throws ETPMQQueueManagerNotFoundException
	{
		MQManagerConnection managerConn = null;
		try
		{
			// Example with min 2 and max 5: the first two calls reuse the initial connections and
			// the next three create new ones. The sixth throws until one is released or removed.
			for( int i = 0; i < mqManagerConns.size( ); i++ )
			{
				managerConn = mqManagerConns.get( i );
				if( !managerConn.isUsing( ) )
				{
					managerConn.setUsing( true );
					return managerConn;
				}
			}
			if( mqManagerConns.size( ) < managerResource.getMaxConnections( ) )
			{
				managerConn = createMQManagerConnection( );
				managerConn.setUsing( true );
				mqManagerConns.add( managerConn );
				return managerConn;
			}
			throw new ETPMQException( "MQConnectionPool" , "MQConnectionPool.getMQManagerConnection()" , "there is no free MQManagerConnection, please wait MQManagerConnection time out!" );
		}
		catch( Exception e )
		{
			// The exhaustion exception thrown above is also caught here, so callers see one
			// exception type for both exhaustion and connect failure.
			throw new ETPMQQueueManagerNotFoundException( "MQConnectionPool" , "MQConnectionPool.getMQManagerConnection()" , "创建与MQ队列管理器["+ managerResource.getMqQueueMgrName( )+ "]的连接失败，"+ e.getMessage( ) );
		}
	}

	/**
	 * 销毁一个MQ队列管理器连接
	 */
	public synchronized void removeMQManagerConnection( MQManagerConnection mqManagerConn )
	{
		try
		{
			if( mqManagerConn != null )
			{
				mqManagerConn.setUsing( false );
				// Removal frees a slot toward maxConnections. It happens before disconnect, so
				// the entry leaves the list even if disconnect throws.
				mqManagerConns.remove( mqManagerConn );
				if( mqManagerConn.getQueueManager( ) != null )
				{
					mqManagerConn.getQueueManager( ).disconnect( );
				}
			}
		}
		catch( MQException e )
		{
			ETPConstance.sendMessageToMonitor( "断开MQ队列管理器["+ managerResource.getMqQueueMgrName( )+ "]连接异常："+ e.getMessage( ) );
		}
	}

	/**
	 * 释放与MQ队列管理器的连接
	 */
	public synchronized void release( )
	{
		MQManagerConnection managerConn = null;
		// A disconnect failure is reported and the loop goes on; the list is cleared afterwards.
		for( int i = 0; i < mqManagerConns.size( ); i++ )
		{
			managerConn = mqManagerConns.get( i );
			try
			{
				MQQueueManager queueManager = managerConn.getQueueManager( );
				if( queueManager != null )
				{
					queueManager.disconnect( );
				}
			}
			catch( MQException e )
			{
				ETPConstance.sendMessageToMonitor( "断开MQ队列管理器["+ managerResource.getMqQueueMgrName( )+ "]连接异常："+ e.getMessage( ) );
			}
		}
		mqManagerConns.clear( );
	}

	/**
	 * 重置连接池
	 */
	public synchronized void reset( )
	{
		// Release must run first so that init creates the minimum set into an empty list.
		release( );
		init( );
	}

	@Override
	public void finalize( )
	{
		release( );
	}
}
