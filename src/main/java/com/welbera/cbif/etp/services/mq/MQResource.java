/*
 * MQ resource configuration: instantiatedObject reads the queue manager name, the send and receive
 * queue names, their open options and the timeout from a configuration node. The getters expose
 * these values, and toString writes them back as one self-closing element. charSet is not read
 * from the node and is only set through setCharSet.
 */
package com.welbera.cbif.etp.services.mq;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;

import org.w3c.dom.Node;

/**
 * MQ资源：一个队列管理器上的发送队列、接收队列及其打开选项、接收超时（毫秒）。
 * 字符集由所属MQManager的charSet复制而来（MQConnectionPoolService.addElement）。
 */
public class MQResource extends ETPObject
{
	private static final long serialVersionUID = 1L;

	private String qMgrName            = null;    // MQ队列管理器名称
	private String sendQueueName       = null;    // 发送队列名
	private String receiveQueueName    = null;    // 接收队列名
	private int    sendQOpenOptions    = 0;       // 发送队列打开选项
	private int    receiveQOpenOptions = 0;       // 接收队列打开选项
	private long   timeOut             = 0;       // 接收超时时间，<=0时无限期等待
	private int    charSet             = 0;       // MQ消息字符编码

	/**
	 * 无子元素
	 */
	@Override
	public void addElement( ETPObject element ) throws ETPException
	{
	}

	@Override
	public ETPObject instantiatedObject( Node node ) throws ETPException
	{
		setTagName( node.getNodeName( ) );
		// id is the only mandatory attribute. A missing or empty id fails here, before any other
		// attribute is read.
		String tmpName = getNodeAttributeValue( node , "id" );
		if( StringUtil.isNullorEmpty( tmpName ) )
		{
			throw new ETPException( "the mandatory param is null" , "MQResource.instantiatedObject(Node)" , "the attribute[id] can't be null, please define it!" );
		}
		setName( tmpName );
		qMgrName = getNodeAttributeValue( node , "QMgrName" );
		sendQueueName = getNodeAttributeValue( node , "sendQueueName" );
		receiveQueueName = getNodeAttributeValue( node , "receiveQueueName" );
		// Options are parsed as long and then cast to int. For example, sendQOpenOptions="16"
		// gives 16, and an absent attribute gives 0.
		sendQOpenOptions = ( int ) convertStrToLong( node , "sendQOpenOptions" );
		receiveQOpenOptions = ( int ) convertStrToLong( node , "receiveQOpenOptions" );
		timeOut = convertStrToLong( node , "timeOut" );
		return this;
	}

	/**
	 * Returns 0 for an absent or empty attribute. Non-numeric text such as "abc" fails with an
	 * ETPException that names the attribute and carries the parser's message.
	 */
	private long convertStrToLong( Node node , String attrName ) throws ETPException
	{
		String strData = getNodeAttributeValue( node , attrName );
		if( StringUtil.isNullorEmpty( strData ) )
		{
			return 0;
		}
		try
		{
			return Long.parseLong( strData );
		}
		catch( Exception e )
		{
			throw new ETPException( "parse attribute["+ attrName + "] error" , "MQResource.convertStrToLong(Node, String)" , e.getMessage( ) );
		}
	}

	@Override
	public String toString( int tabCount )
	{
		StringBuffer tmpStr = new StringBuffer( "" );
		for( int i = 0; i < tabCount; i++ )
		{
			tmpStr.append( "\t" );
		}
		tmpStr.append( "<" );
		tmpStr.append( tagName );
		// charSet is not written, matching that it is never read from the node.
		tmpStr.append( GeneralUtil.getAttrStr( "id" , getName( ) ) );
		tmpStr.append( GeneralUtil.getAttrStr( "QMgrName" , qMgrName ) );
		tmpStr.append( GeneralUtil.getAttrStr( "sendQueueName" , sendQueueName ) );
		tmpStr.append( GeneralUtil.getAttrStr( "receiveQueueName" , receiveQueueName ) );
		tmpStr.append( GeneralUtil.getAttrStr( "sendQOpenOptions" , sendQOpenOptions ) );
		tmpStr.append( GeneralUtil.getAttrStr( "receiveQOpenOptions" , receiveQOpenOptions ) );
		tmpStr.append( GeneralUtil.getAttrStr( "timeOut" , timeOut ) );
		tmpStr.append( "/>\n" );
		return tmpStr.toString( );
	}

	public String getQMgrName( )
	{
		return qMgrName;
	}

	public String getSendQueueName( )
	{
		return sendQueueName;
	}

	public String getReceiveQueueName( )
	{
		return receiveQueueName;
	}

	public int getSendQOpenOptions( )
	{
		return sendQOpenOptions;
	}

	public int getReceiveQOpenOptions( )
	{
		return receiveQOpenOptions;
	}

	public long getTimeOut( )
	{
		return timeOut;
	}

	public int getCharSet( )
	{
		return charSet;
	}

	public void setCharSet( int charSet )
	{
		this.charSet = charSet;
	}
}
