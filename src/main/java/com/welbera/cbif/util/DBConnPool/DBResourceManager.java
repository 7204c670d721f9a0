/*
 * Keeps one shared registry of database resources, keyed by resource name, with one connection
 * pool per name and, optionally, one check timer per pool. addDBResource registers a name once,
 * builds its pool, and adds a timer when the pool's validation timeout is nonzero. getDBConnection
 * finds the pool by name and hands the request to it. removeDBResource and release tear down each
 * name by ending its timer and then releasing its pool, so the list and both maps stay in step by
 * name.
 */
package com.welbera.cbif.util.DBConnPool;

import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class DBResourceManager implements Serializable {
	
	private static final long serialVersionUID = -572918060383741971L;
	private ArrayList<DBResource> dbResources = new ArrayList<DBResource>();
	private HashMap<String, DBConnectionPool>dbConnectionPoolMap = new  HashMap<String, DBConnectionPool>();
	private HashMap<String, DBConnectionPoolCheckTimer> dbConnectionPoolCheckTaskMap = new HashMap<String, DBConnectionPoolCheckTimer>();
	/**
	 * Created on the first getDBResourceManager call and returned on every later call; the private
	 * constructor leaves that method as the way to obtain it.
	 */
	private static DBResourceManager eInstance;
	
	private DBResourceManager() {
	}
	
	public static DBResourceManager getDBResourceManager() {
		if(eInstance==null)
			eInstance=new DBResourceManager();
		return eInstance;
	}
	
	public void addDBResource(DBResource dbResource) throws ETPException{
		if(dbResource==null)
			return;
		String resourceName=dbResource.getResourceName();
		if(resourceName==null||"".equals(resourceName.trim()))
			return ;
		// A second resource with a name already registered is ignored: it neither replaces the
		// pool nor joins the list.
		if(! dbConnectionPoolMap.containsKey(resourceName) ){
			dbResources.add(dbResource);
			DBConnectionPool dbConnectionPool=new DBConnectionPool(dbResource);
			dbConnectionPoolMap.put(resourceName, dbConnectionPool);
			setupDBConnectionPoolCheckTimer(resourceName,dbConnectionPool);
		}
	}
	
	public DBConnection getDBConnection(String dbResourceName) throws JDBCResourceNotFoundException{
		DBConnectionPool dbConnectionPool=dbConnectionPoolMap.get(dbResourceName);
		// A null name also lands here, because addDBResource never stores a null key.
		if(dbConnectionPool==null)
			throw new JDBCResourceNotFoundException("JDBC resource not found","DBResourceManager.getDBConnection(String)","No connection pool named ["+dbResourceName+"]");
		return dbConnectionPool.getDBConnection();
	}
	
	public void release(){
		try {
			removceAllDbResource();
		} catch (ETPException e) {
			ETPConstance.sendMessageToMonitor(
					new ETPException("Exception from DBResourceManager:", "DBResourceManager:release()",e.getMessage()));
		}
	}
	
	private void removceAllDbResource() throws ETPException{
		if(dbResources.isEmpty())
			return ;
		// Each name's timer is ended before its pool is released, the same order removeDBResource
		// uses.
		for(int i=0;i<dbResources.size();i++){
			String resourceName = dbResources.get(i).getResourceName();
			cancelDBConnectionPoolCheckTimer(resourceName);
			DBConnectionPool connectionPool = dbConnectionPoolMap.remove(resourceName);
			if(connectionPool!=null)
				connectionPool.release();
		}
		dbResources.clear();
	}
	
	public void removeDBResource(DBResource dbResource) throws ETPException{
		// dbResource must not be null; the list removal matches by equals, while the pool and
		// timer are found by name.
		String resourceName=dbResource.getResourceName();
		dbResources.remove(dbResource);
		cancelDBConnectionPoolCheckTimer(resourceName);
		DBConnectionPool connectionPool = dbConnectionPoolMap.remove(resourceName);
		if(connectionPool!=null)
			connectionPool.release();
	}

	/**
	 * The live list is returned, not a copy, so caller changes alter what removceAllDbResource
	 * walks.
	 */
	public ArrayList<DBResource> getDBResources() {
		return dbResources;
	}
	
	public void setupDBConnectionPoolCheckTimer(String resourceName,DBConnectionPool dbConnectionPool){
		// With a validation timeout of 0 no timer is made, and a later
		// cancelDBConnectionPoolCheckTimer for this name does nothing.
		if(dbConnectionPool==null||dbConnectionPool.getValidationTimeOut()==0)
			return ;
		DBConnectionPoolCheckTimer dbcct = new DBConnectionPoolCheckTimer(dbConnectionPool);
		dbConnectionPoolCheckTaskMap.put(resourceName, dbcct);
	}
	
	public void cancelDBConnectionPoolCheckTimer(String resourceName){
		DBConnectionPoolCheckTimer dbcct=dbConnectionPoolCheckTaskMap.remove(resourceName);
		if(dbcct!=null)
		    dbcct.end() ;
	}
	
	
}
