/*
 * Collects the MQResource and MQManager elements built from configuration and hands out queue
 * connections for a named resource. addElement copies each manager's character set onto its
 * resources, whichever of the two arrives first. A resource whose manager is already known gets
 * the set at once; otherwise its name is parked in params until that manager is added. Managers
 * are also registered with the shared MQResourceManager, and getMQConnectionImp and close delegate
 * to it. getChildElementStr writes the resources in insertion order, then the managers.
 */
package com.welbera.cbif.etp.services.mq;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.Service;
import com.welbera.cbif.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;

/**
 * 消息队列连接池服务
 */
public class MQConnectionPoolService extends Service
{
	/**
	 * MQConnectionPoolService:MQ连接池服务
	 */
	private static final long serialVersionUID       = 1L;

	/**
	 * Keeps the order in which resources were added; its first entry is the fallback when
	 * getMQResource gets an empty id.
	 */
	private ArrayList<String> mqResourceNames    = new ArrayList<String>( );
	private HashMap<String, MQResource> MQResources        = new HashMap<String, MQResource>( );
	private ArrayList<MQManager> QManagers        = new ArrayList<MQManager>( );
	
	/**
	 * The shared resource manager from its static accessor. It receives every manager's settings
	 * and serves the actual connections.
	 */
	private MQResourceManager manager      = MQResourceManager.getMQResourceManager( );
	
	// 队列管理器名 -> 尚未取得字符集的MQResource名称列表（逗号分隔）
	private HashMap<String , String> params = new HashMap<String, String>( );

	public MQConnectionPoolService( )
	{
		super( );
	}

	public MQConnectionPoolService( String name )
	{
		this.name = name;
	}

	@Override
	public void addElement( ETPObject element ) throws ETPException
	{
		if( MQResource.class.isInstance( element ) )
		{
			MQResource mqResource = ( MQResource ) element;
			String mqManagerName = mqResource.getQMgrName( );
			// Example: resources A and B for manager QM1 arrive before QM1 itself, so params holds
			// "QM1" -> "A,B" until QM1 is added.
			if( containManager( mqManagerName ) )
			{
				MQManager mqManager = getMQManager( mqManagerName );
				int charSet = mqManager.getManagerResource( ).getCharSet( );
				mqResource.setCharSet( charSet );
			}
			else
			{
				String paramValue = params.get( mqManagerName );
				if( StringUtil.isNullorEmpty( paramValue ) )
				{
					paramValue = mqResource.getName( );
				}
				else
				{
					paramValue += ( ","+ mqResource.getName( ) );
				}
				params.put( mqManagerName , paramValue );
			}
			// A repeated resource name replaces the map entry but adds a second list entry, so
			// getChildElementStr prints that resource twice.
			mqResourceNames.add( mqResource.getName( ) );
			MQResources.put( mqResource.getName( ) , mqResource );
		}
		else if( MQManager.class.isInstance( element ) )
		{
			MQManager tmpMQManager = ( MQManager ) element;
			QManagers.add( tmpMQManager );
			manager.addMQManagerResource( tmpMQManager.getManagerResource( ) );
			
			String managerName = tmpMQManager.getName( );
			int charSet = tmpMQManager.getManagerResource( ).getCharSet( );
			
			// When a manager arrives, each parked resource name is split on commas and looked up.
			// Each resource gets the manager's character set, and the entry is then dropped.
			if( params.containsKey( managerName ) )
			{
				String tmpName = params.get( managerName );
				if( !StringUtil.isNullorEmpty( tmpName ) )
				{
					String[] resourceNames = tmpName.split( "," );
					MQResource resource = null;
					for( int i = 0; i < resourceNames.length; i++ )
					{
						resource = MQResources.get( resourceNames[ i ] );
						resource.setCharSet( charSet );
					}
					params.remove( managerName );
				}
			}
		}
		else
		{
			throw new ETPException( "element type not match" , "MQConnectionPoolService.addElement(ETPObject)" , "the element type can only be [MQResource/MQManager]!" );
		}
	}

	@Override
	public ETPObject instantiatedObject( Node node ) throws ETPException
	{
		// The base class reads the node; the service itself is the resulting object.
		super.instantiatedObject( node );
		return this;
	}

	private boolean containManager( String mqManagerName )
	{
		String qManagerName;
		for( int i = 0; i < QManagers.size( ); i++ )
		{
			qManagerName = QManagers.get( i ).getName( );
			if( qManagerName.equals( mqManagerName ) )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 根据消息类型从连接池中取连接
	 * 
	 * @param MQResourceId
	 *        MQResource name
	 * @param flag
	 *        the MQ message type
	 * @return <code>com.welbera.cbif.etp.services.mq.MQConnectionImp</code>
	 * @throws ETPMQException
	 */
	public MQConnectionImp getMQConnectionImp( String MQResourceId , String flag ) throws ETPMQException
	{
		// 从MQResource中获取连接属性
		MQResource resource = getMQResource( MQResourceId );
		if( resource == null )
		{
			// A null result means no resources are loaded or the id is unknown; an empty id falls
			// back to the first resource added.
			throw new ETPMQException("Exception when get MQResourceId:"+ MQResourceId , "MQConnectionPoolService.getMQConnectionImp()", "Get MQResource Exception: not find "+ MQResourceId +" in MQResources!" );
		}
		// The flag is passed through unchanged to the resource manager.
		return manager.getMQQueueConnection( resource , flag );
	}

	/**
	 * 释放MQConnectionPool,关闭所有MQ连接
	 * 
	 * @throws ETPException
	 */
	public void close( ) throws ETPException
	{
		// Releases everything the shared resource manager holds.
		manager.release( );
	}

	@Override
	public String getChildElementStr( )
	{
		StringBuffer tmpStr = new StringBuffer( "" );
		if( mqResourceNames != null && mqResourceNames.size( ) > 0 )
		{
			for( int i = 0; i < mqResourceNames.size( ); i++ )
			{
				tmpStr.append( ( MQResources.get( mqResourceNames.get( i ) ) ).toString( tabCount ) );
			}
		}

		if( QManagers != null && QManagers.size( ) > 0 )
		{
			for( int i = 0; i < QManagers.size( ); i++ )
			{
				tmpStr.append( QManagers.get( i ).toString( tabCount ) );
			}
		}
		return tmpStr.toString( );
	}

	@Override
	public String getExtenedAttributeStr( )
	{
		return null;
	}

	public MQResource getMQResource( String resourceId )
	{
		if( MQResources == null || MQResources.isEmpty( ) )
		{
			return null;
		}
		else
		{
			if( StringUtil.isNullorEmpty( resourceId ) )
			{
				// An empty or null id selects the first resource that was added.
				return MQResources.get( mqResourceNames.get( 0 ) );
			}
			else
			{
				return MQResources.get( resourceId );
			}
		}
	}

	public ArrayList<String> getMqResourceNames( )
	{
		return mqResourceNames;
	}

	@Override
	public boolean isSingleton( )
	{
		// Reports the service as a singleton, one instance for its configuration.
		return true;
	}

	public HashMap<String, MQResource> getMQResources( )
	{
		return MQResources;
	}

	public ArrayList<MQManager> getQManagers( )
	{
		return QManagers;
	}
	
	public MQManager getMQManager( String mqManagerName )
	{
		// Returns null for an empty name or when no managers are loaded; otherwise it returns the
		// first manager whose name matches exactly.
		if( StringUtil.isNullorEmpty( mqManagerName ) || QManagers.size( ) < 1 )
		{
			return null;
		}
		MQManager mqManager = null;
		for( int i = 0; i < QManagers.size( ); i++ )
		{
			mqManager = QManagers.get( i );
			if( mqManager.getName( ).equals( mqManagerName ) )
			{
				return mqManager;
			}
		}
		return null;
	}

}
