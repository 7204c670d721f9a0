/*
 * Pool settings shared by the JDBC and JNDI resource types, with defaults that apply when no
 * setter is called; DBConnectionPool and its check timer read them through the getters.
 */
package com.welbera.cbif.util.DBConnPool;

import java.io.Serializable;

/**
 * 连接池配置基类，时间单位均为秒。
 * maxConnections为0表示不限连接数；validationTimeOut为0表示不做连接检查；
 * releaseSurplusConnInterval为0表示不释放多余的空闲连接。
 */
public abstract class DBResource implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 加解密数据库用户名、密码（cryptogramFlag）所用的密钥 */
	public static final String db_key = "cbifDBResourceKey";

	/**
	 * It has no setter here, so only subclasses or package code assign it; it names the timer
	 * threads and appears in error messages.
	 */
	protected String resourceName;
	/**
	 * Seconds getDBConnection waits for a free connection before throwing.
	 */
	private int connectionTimeOut = 30;
	/**
	 * Given to Statement.setQueryTimeout for validation queries, where 0 means no limit.
	 */
	private int queryTimeOut = 0;
	/**
	 * Seconds a connection may stay idle before the surplus sweep may close it.
	 */
	private int idleTimeOut = 600;
	private int validationTimeOut = 0;
	/**
	 * Seconds to the next check after a failed validation; 0 keeps the validationTimeOut interval.
	 */
	private int reconnectTimeOut = 0;
	/**
	 * Values of 0 or less leave the pool unbounded.
	 */
	private int maxConnection = 10;
	/**
	 * Opened at start and restored after each validation; the surplus sweep never closes below it.
	 */
	private int minConnection = 0;
	private int releaseSurplusConnInterval = 300;
	/**
	 * Executed on each idle connection during validation.
	 */
	private String validationSQL;

	public String getResourceName() {
		return resourceName;
	}

	public int getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}

	public int getQueryTimeOut() {
		return queryTimeOut;
	}

	public void setQueryTimeOut(int queryTimeOut) {
		this.queryTimeOut = queryTimeOut;
	}

	public int getIdleTimeOut() {
		return idleTimeOut;
	}

	public void setIdleTimeOut(int idleTimeOut) {
		this.idleTimeOut = idleTimeOut;
	}

	public int getValidationTimeOut() {
		return validationTimeOut;
	}

	public void setValidationTimeOut(int validationTimeOut) {
		this.validationTimeOut = validationTimeOut;
	}

	public int getReconnectTimeOut() {
		return reconnectTimeOut;
	}

	public void setReconnectTimeOut(int reconnectTimeOut) {
		this.reconnectTimeOut = reconnectTimeOut;
	}

	public int getMaxConnection() {
		return maxConnection;
	}

	public void setMaxConnection(int maxConnection) {
		this.maxConnection = maxConnection;
	}

	public int getMinConnection() {
		return minConnection;
	}

	public void setMinConnection(int minConnection) {
		this.minConnection = minConnection;
	}

	public int getReleaseSurplusConnInterval() {
		return releaseSurplusConnInterval;
	}

	public void setReleaseSurplusConnInterval(int releaseSurplusConnInterval) {
		this.releaseSurplusConnInterval = releaseSurplusConnInterval;
	}

	public String getValidationSQL() {
		return validationSQL;
	}

	public void setValidationSQL(String validationSQL) {
		this.validationSQL = validationSQL;
	}
}
