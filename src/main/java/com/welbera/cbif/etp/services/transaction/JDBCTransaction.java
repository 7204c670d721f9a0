/*
 * Holds one pooled JDBC connection for a named data source. JDBCTransactionManager creates it with
 * the resource name, its doBegin attaches the connection, doCommit and doRollBack reach the
 * connection through getConnection, and close hands it back to the pool.
 */
package com.welbera.cbif.etp.services.transaction;

import com.welbera.cbif.util.DBConnPool.DBConnection;

import java.sql.Connection;

/**
 * JDBC数据库事务类
 * @see com.welbera.cbif.etp.services.transaction.ETPTransaction
 *
 */
public class JDBCTransaction extends ETPTransaction {
	private static final long serialVersionUID = 5196318164281560189L;
	private DBConnection dbConn;
    private String dbResourceName;
    
    public JDBCTransaction(){}
    
    public JDBCTransaction(String dbResourceName){
    	this.dbResourceName= dbResourceName;
    }
    
	public DBConnection getDbConn() {
		return dbConn;
	}
	public void setDbConn(DBConnection dbConn) {
		this.dbConn = dbConn;
	}

	public void releaseConnection(){
		if(this.dbConn != null){
			this.dbConn.release();
			// Clearing the field means a second release or close does nothing, and getConnection
			// returns null afterwards.
			this.dbConn = null;
		}		
	}
	
	public  void close(){
		this.releaseConnection();
	}
	
	public Connection getConnection() {
		if(dbConn != null){
		    return dbConn.getConnection();
		}else {
			return null;
		}
	}
	public String getDbResourceName() {
		return dbResourceName;
	}
	public void setDbResourceName(String dbResourceName) {
		this.dbResourceName = dbResourceName;
	}
    
}
