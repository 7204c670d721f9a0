/*
 * Settings holder for one queue manager connection. MQManager fills it from configuration, and the
 * pool reads it when it connects and sizes itself.
 */
package com.welbera.cbif.etp.services.mq;

import java.io.Serializable;

/**
 * MQ队列管理器连接属性
 */
public class MQManagerResource implements Serializable
{
	private static final long serialVersionUID = -8932332806598380835L;

	private String  mqQueueMgrName  = null;    // MQ队列管理器名称
	/**
	 * Used only in client mode; the pool copies it into MQEnvironment.hostname only when clientWay
	 * is true.
	 */
	private String  hostName	= "127.0.0.1";     // MQ服务IP
	private String  channelName  = null;      // MQ通道名称
	private int     port    = 1414;           // MQ服务端口
	/**
	 * Stays 0 when no charSet attribute is given. The pool passes it as the CCSID in client mode,
	 * and the service copies it onto each resource of this manager.
	 */
	private int     charSet      = 0;         // MQ消息字符编码
	/**
	 * The number of connections the pool opens at start-up; a failed attempt is reported and
	 * skipped.
	 */
	private int     minConnections = 2;       // MQ队列管理器最小连接数
	/**
	 * The pool creates new connections only while it holds fewer than this; nothing checks it
	 * against the minimum.
	 */
	private int  maxConnections = 5;     	   // MQ队列管理器最大连接数
	/**
	 * True makes the pool set host, port, channel and CCSID; false clears the host, so the binding
	 * way is used.
	 */
	private boolean clientWay = true;         //连接方式
	
	public MQManagerResource( String mqQueueMgrName )
	{
		this.mqQueueMgrName = mqQueueMgrName;
	}
	
	public MQManagerResource( )
	{
		
	}

	public String getMqQueueMgrName( )
	{
		return mqQueueMgrName;
	}

	public void setMqQueueMgrName( String mqQueueMgrName )
	{
		this.mqQueueMgrName = mqQueueMgrName;
	}

	public String getHostName( )
	{
		return hostName;
	}

	public void setHostName( String hostName )
	{
		this.hostName = hostName;
	}

	public String getChannelName( )
	{
		return channelName;
	}

	public void setChannelName( String channelName )
	{
		this.channelName = channelName;
	}

	public int getPort( )
	{
		return port;
	}

	public void setPort( int port )
	{
		this.port = port;
	}

	public int getCharSet( )
	{
		return charSet;
	}

	public void setCharSet( int charSet )
	{
		this.charSet = charSet;
	}

	public int getMinConnections( )
	{
		return minConnections;
	}

	public void setMinConnections( int minConnections )
	{
		this.minConnections = minConnections;
	}

	public int getMaxConnections( )
	{
		return maxConnections;
	}

	public void setMaxConnections( int maxConnections )
	{
		this.maxConnections = maxConnections;
	}

	public boolean isClientWay( )
	{
		return clientWay;
	}

	public void setClientWay( boolean clientWay )
	{
		this.clientWay = clientWay;
	}

	
}
