/*
 * Process-wide registry that maps queue manager names to connection pools. getMQQueueConnection
 * takes a connection from the matching pool and opens one queue on it. release shuts every pool
 * down and empties the map. Access to the map is synchronized on the single instance.
 */
package com.welbera.cbif.etp.services.mq;

import com.ibm.mq.MQException;

import java.util.HashMap;

/**
 * MQ资源管理器：每个队列管理器名称一个MQConnectionPool（进程内唯一实例），
 * 同名的队列管理器以先加入者为准。
 */
public class MQResourceManager
{
	/**
	 * Created eagerly when the class loads, so getMQResourceManager always returns the same
	 * non-null instance.
	 */
	private static MQResourceManager eInstance = new MQResourceManager( );

	private HashMap<String, MQConnectionPool> mqConnectionPoolMap = new HashMap<String, MQConnectionPool>( );

	private MQResourceManager( )
	{
	}

	public static MQResourceManager getMQResourceManager( )
	{
		return eInstance;
	}

	public synchronized void addMQManagerResource( MQManagerResource managerResource )
	{
		String qMgrName = managerResource.getMqQueueMgrName( );
		if( !mqConnectionPoolMap.containsKey( qMgrName ) )
		{
			mqConnectionPoolMap.put( qMgrName , new MQConnectionPool( managerResource ) );
		}
	}

	/**
	 * 从队列管理器连接池取连接并打开队列
	 * 
	 * @param flag
	 *        "receive"打开接收队列，其它打开发送队列
	 */
	public MQConnectionImp getMQQueueConnection( MQResource mqResource , String flag ) throws ETPMQException
	{
		MQConnectionPool pool;
		// Only the map lookup holds the lock. Taking a connection from the pool and opening the
		// queue happen outside it, so slow opens do not block other callers.
		synchronized( this )
		{
			pool = mqConnectionPoolMap.get( mqResource.getQMgrName( ) );
		}
		if( pool == null )
		{
			throw new ETPMQQueueManagerNotFoundException( "MQResourceManager" , "MQResourceManager.getMQQueueConnection(MQResource, String)" , "MQ队列管理器["+ mqResource.getQMgrName( )+ "]未定义" );
		}
		// A flag of null or any value other than "receive" opens the send queue.
		MQConnectionImp connection = new MQConnectionImp( mqResource , pool.getMQManagerConnection( ) );
		try
		{
			if( "receive".equals( flag ) )
			{
				connection.establishReceiveQueue( );
			}
			else
			{
				connection.establishSendQueue( );
			}
		}
		catch( MQException e )
		{
			// The connection is released before the error is rethrown, so a failed queue open does
			// not keep the pool connection.
			connection.release( );
			throw new ETPMQException( "open MQ queue error" , "MQResourceManager.getMQQueueConnection(MQResource, String)" , e.getMessage( ) );
		}
		return connection;
	}

	/**
	 * 关闭所有连接池
	 */
	public synchronized void release( )
	{
		for( MQConnectionPool pool : mqConnectionPoolMap.values( ) )
		{
			pool.release( );
		}
		// After release the map is empty, so getMQQueueConnection throws the not-found exception
		// until resources are added again.
		mqConnectionPoolMap.clear( );
	}
}
