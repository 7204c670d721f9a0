/*
 * Reads one queue manager element from configuration into an MQManagerResource and writes it back
 * as XML. instantiatedObject requires the id and channelName attributes. Host, port, charSet and
 * the connection limits are taken only when present, so the resource's defaults stand otherwise,
 * and numbers are parsed through convertStrToInt. toString(int) rebuilds a self-closing tag from
 * tagName and the resource. It needs instantiatedObject to have run first, since managerResource
 * is null until then.
 */
package com.welbera.cbif.etp.services.mq;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;

import org.w3c.dom.Node;

/**
 * 消息队列管理器
 */
public class MQManager extends ETPObject
{
	/**
	 * MQManager:消息队列管理器
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null until instantiatedObject succeeds; getManagerResource returns it as is.
	 */
	private MQManagerResource managerResource	= null;


	/**
	 * Child elements are ignored; a manager takes no nested content.
	 */
	@Override
	public void addElement( ETPObject element ) throws ETPException
	{

	}

	@Override
	public ETPObject instantiatedObject( Node node ) throws ETPException
	{
		setTagName( node.getNodeName( ) );
		String tmpName = getNodeAttributeValue( node , "id" );

		if( StringUtil.isNullorEmpty( tmpName ) )
		{
			throw new ETPException( "the mandatory param is null" , "MQManager.instantiatedObject(Node)" , "the attribute[id] can't be null, please define it!" );
		}

		setName( tmpName );
		// The resource is filled completely before being assigned, so a bad attribute leaves
		// managerResource unchanged.
		MQManagerResource tmpManagerResource = new MQManagerResource( tmpName );
		setDBResourceManagerAttr( node , tmpManagerResource );

		managerResource = tmpManagerResource;

		return this;
	}

	private void setDBResourceManagerAttr( Node node , MQManagerResource managerResource ) throws ETPException
	{
		String tmpChannelName = getNodeAttributeValue( node , "channelName" );
		if( StringUtil.isNullorEmpty( tmpChannelName ) )
		{
			throw new ETPException( "the mandatory param is null" , "QManagerConnManager.instantiatedObject(Node)" , "the attribute[channelName] can't be null, please define it!" );
		}
		managerResource.setChannelName( tmpChannelName );

		String tmpHostName = getNodeAttributeValue( node , "hostName" );
		// A missing host, port, charSet or connection limit keeps the MQManagerResource default,
		// for example port 1414.
		if( !StringUtil.isNullorEmpty( tmpHostName ) )
		{
			managerResource.setHostName( tmpHostName );
		}

		String tmpPort = getNodeAttributeValue( node , "port" );
		if( !StringUtil.isNullorEmpty( tmpPort ) )
		{
			managerResource.setPort( this.convertStrToInt( tmpPort , "port" ) );
		}

		String tmpCharSet = getNodeAttributeValue( node , "charSet" );
		if( !StringUtil.isNullorEmpty( tmpCharSet ) )
		{
			managerResource.setCharSet( this.convertStrToInt( tmpCharSet , "charSet" ) );
		}

		String tmpMinConnections = getNodeAttributeValue( node , "minConnections" );
		if( !StringUtil.isNullorEmpty( tmpMinConnections ) )
		{
			managerResource.setMinConnections( this.convertStrToInt( tmpMinConnections , "minConnections" ) );
		}

		String tmpMaxConnections = getNodeAttributeValue( node , "maxConnections" );
		if( !StringUtil.isNullorEmpty( tmpMaxConnections ) )
		{
			managerResource.setMaxConnections( this.convertStrToInt( tmpMaxConnections , "maxConnections" ) );
		}

		String tmpClientWay = getNodeAttributeValue( node , "clientWay" );
		// Any value other than "false", ignoring case, selects client mode, and so does a missing
		// attribute. "FALSE" selects binding mode, while "no" still selects client mode.
		managerResource.setClientWay( !"false".equalsIgnoreCase( tmpClientWay ) );
	}

	private int convertStrToInt( String strData , String attrName ) throws ETPException
	{
		try
		{
			// For example "1414" gives 1414. Text such as "14a", or a number outside the int
			// range, throws and is wrapped in an ETPException naming the attribute.
			return Integer.parseInt( strData );
		}
		catch( Exception e )
		{
			throw new ETPException( "parse attribute["+ attrName + "] error" , "MQManager.convertStrToInt(String, String)" , e.getMessage( ) );
		}
	}

	@Override
	public String toString( )
	{
		return toString( 0 );
	}

	@Override
	public String toString( int tabCount )
	{
		StringBuffer tmpStr = new StringBuffer( "" );

		// One tab for each nesting level, so child tags line up under the service.
		for( int i = 0; i < tabCount; i++ )
		{
			tmpStr.append( "\t" );
		}
		tmpStr.append( "<" );
		tmpStr.append( tagName );

		tmpStr.append( GeneralUtil.getAttrStr( "id" , getName( ) ) );
		tmpStr.append( GeneralUtil.getAttrStr( "hostName" , managerResource.getHostName( ) ) );
		tmpStr.append( GeneralUtil.getAttrStr( "port" , managerResource.getPort( ) ) );
		tmpStr.append( GeneralUtil.getAttrStr( "channelName" , managerResource.getChannelName( ) ) );
		tmpStr.append( GeneralUtil.getAttrStr( "charSet" ,  managerResource.getCharSet( )) );
		tmpStr.append( GeneralUtil.getAttrStr( "clientWay" ,  managerResource.isClientWay( )) );
		tmpStr.append( GeneralUtil.getAttrStr( "minConnections" , managerResource.getMinConnections( ) ) );
		tmpStr.append( GeneralUtil.getAttrStr( "maxConnections" , managerResource.getMaxConnections( ) ) );

		tmpStr.append( "/>\n" );
		return tmpStr.toString( );
	}

	public MQManagerResource getManagerResource( )
	{
		return managerResource;
	}

}
