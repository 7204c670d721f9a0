/*
 * Collects the configured JDBC and JNDI resources and registers each pool resource with a
 * DBResourceManager. Callers then borrow connections by resource name through that manager.
 * addElement runs as child elements are built, getChildElementStr writes them back out as XML, and
 * close releases the manager.
 */
package com.welbera.cbif.etp.services.jdbc;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.Service;
import com.welbera.cbif.util.DBConnPool.DBConnection;
import com.welbera.cbif.util.DBConnPool.DBResource;
import com.welbera.cbif.util.DBConnPool.DBResourceManager;
import com.welbera.cbif.util.DBConnPool.JDBCResourceNotFoundException;

import java.util.ArrayList;

/**
* <p> Description: JDBC访问资源服务</p>
*/
public class JDBCDBResourceService extends Service {

	private static final long serialVersionUID = 9201364943021065369L;
	
	/**
	 * Obtained from DBResourceManager.getDBResourceManager when the service is created; every
	 * registration, lookup and release goes through it.
	 */
	private DBResourceManager manager = DBResourceManager.getDBResourceManager();
	
	/**
	 * Keeps the wrapper objects in the order they were added, so getChildElementStr can write them
	 * back out.
	 */
	private ArrayList<AbstractDBResource> dbResourceList = new ArrayList<AbstractDBResource>();

	@Override
	public boolean isSingleton() {
		return true;
	}

	@Override
	public void addElement(ETPObject element) throws ETPException {
		// Only the two resource types are registered; any other element is ignored without error.
		// An element whose resource is still null is passed to the manager as null.
		if(JDBCDBResource.class.isInstance(element)){
			JDBCDBResource dbResource =(JDBCDBResource)element;
			dbResourceList.add(dbResource);
			manager.addDBResource(dbResource.getJdbcResource());
		}else if(JNDIDBResource.class.isInstance(element)){
			JNDIDBResource dbResource =(JNDIDBResource)element;
			dbResourceList.add(dbResource);
			manager.addDBResource(dbResource.getJndiResource());
		}
	}

	@Override
	public void close() throws ETPException {
		// Releases the manager; the wrapper list is left as it is.
		this.manager.release();
	}


	public DBConnection getDBConnection(String resourceName) throws JDBCResourceNotFoundException
	{
		return this.manager.getDBConnection(resourceName);
	}


	public ArrayList<DBResource> getDBResources() {
		return this.manager.getDBResources();
	}
	
	@Override
	public String getExtenedAttributeStr() {
		return null;
	}
	
	@Override
	public String getChildElementStr()
	{
		StringBuffer sb = new StringBuffer("");
		for(int i = 0 ; i < dbResourceList.size(); i++)
		{
			AbstractDBResource resource = dbResourceList.get(i);
			sb.append("\t");
			sb.append(resource.toString());
		}
		return sb.toString();
	}


	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<AbstractDBResource> getDbResourceList() {
		return dbResourceList;
	}
}
