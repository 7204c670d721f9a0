/*
 * Lends JDBC connections from a list of idle ones, reusing the most recently returned first and
 * opening new ones up to the configured maximum, while openCount tracks idle and lent ones
 * together. A DBConnection from getDBConnection comes back through DBConnection.release to
 * giveBack. The methods callers reach that touch the list or the count are synchronized on the
 * pool, and wait/notifyAll on that monitor lets a borrower block until a connection is returned or
 * closed. After release() nothing more is lent and returned connections are closed.
 */
package com.welbera.cbif.util.DBConnPool;

import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.util.StringUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Timer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * 数据库连接池：JDBCResource用DriverManager建连接，JNDIResource从JNDI查找DataSource。
 * 借出的连接autoCommit为false，由调用者提交或回滚；无空闲连接且已达maxConnections时
 * 等待connectionTimeOut秒，仍无连接则抛出JDBCResourceNotFoundException。
 */
public class DBConnectionPool {
	final DBResource dbResource;
	/** 空闲连接，队尾为最近归还的 */
	private LinkedList<DBConnection> idleConns = new LinkedList<DBConnection>();
	/** 已打开的连接数（空闲的加借出的） */
	private int openCount = 0;
	/**
	 * Once set, the loops in openMinConnections and getDBConnection stop and giveBack closes
	 * instead of pooling.
	 */
	private boolean released = false;
	/**
	 * Looked up on the first JNDI connection and reused afterwards; stays null for JDBC resources.
	 */
	private DataSource dataSource;
	private Timer releaseTimer;

	public DBConnectionPool(DBResource dbResource) {
		this.dbResource = dbResource;
		// A failure here is only reported to the monitor, so the pool is still built, possibly
		// with fewer than minConnections connections.
		openMinConnections("Can not open the connections of");
		// Configured in seconds: the default 300 gives a 300000 ms period, and 0 or less schedules
		// no timer, so surplus idle connections then stay open.
		long interval = dbResource.getReleaseSurplusConnInterval() * 1000L;
		if (interval > 0) {
			releaseTimer = new Timer("DBConnectionPool-" + dbResource.getResourceName(), true);
			releaseTimer.schedule(new ReleaseSurplusConnTask(this), interval, interval);
		}
	}

	/** 补足minConnections个连接；失败时报告监控并返回false */
	private boolean openMinConnections(String failure) {
		try {
			// With minConnections 3 and openCount 1, two connections are opened and appended to
			// the idle list.
			while (!released && openCount < dbResource.getMinConnection()) {
				idleConns.add(newConnection());
			}
			return true;
		} catch (Exception e) {
			ETPConstance.sendMessageToMonitor("->DBConnectionPool",
					failure + " [" + dbResource.getResourceName() + "]: " + e.getMessage(), "W");
			return false;
		}
	}

	private DBConnection newConnection() throws Exception {
		Connection conn;
		if (dbResource instanceof JNDIResource) {
			if (dataSource == null) {
				dataSource = lookupDataSource((JNDIResource) dbResource);
			}
			conn = dataSource.getConnection();
		} else {
			JDBCResource res = (JDBCResource) dbResource;
			Class.forName(res.getDriverName());
			conn = DriverManager.getConnection(res.getDbUrl(), res.getDbUserName(), res.getDbPassword());
		}
		conn.setAutoCommit(false);
		// Counted only after the connection is obtained, so a failed connect uses no slot toward
		// maxConnections.
		openCount++;
		DBConnection dbConn = new DBConnection(conn, this);
		dbConn.idleSince = System.currentTimeMillis();
		return dbConn;
	}

	private DataSource lookupDataSource(JNDIResource res) throws NamingException {
		Properties env = new Properties();
		putIfSet(env, Context.INITIAL_CONTEXT_FACTORY, res.getInitCtxFactory());
		putIfSet(env, Context.PROVIDER_URL, res.getProviderURL());
		putIfSet(env, Context.SECURITY_AUTHENTICATION, res.getSecAuthentication());
		putIfSet(env, Context.SECURITY_PRINCIPAL, res.getSecPrincipal());
		putIfSet(env, Context.SECURITY_CREDENTIALS, res.getSecCredentials());
		putIfSet(env, Context.SECURITY_PROTOCOL, res.getSecProtocol());
		return (DataSource) new InitialContext(env).lookup(res.getDataSourceName());
	}

	private static void putIfSet(Properties env, String key, String value) {
		if (!StringUtil.isNullorEmpty(value)) {
			env.setProperty(key, value);
		}
	}

	public synchronized DBConnection getDBConnection() throws JDBCResourceNotFoundException {
		// With connectionTimeOut 30 the call waits at most about 30000 ms in total, however many
		// times it is woken.
		long deadline = System.currentTimeMillis() + dbResource.getConnectionTimeOut() * 1000L;
		while (!released) {
			if (!idleConns.isEmpty()) {
				// Taking from the tail lets rarely used connections gather at the head, where
				// checkAndReleaseSurplusConn looks first.
				return idleConns.removeLast();
			}
			int max = dbResource.getMaxConnection();
			// A maximum of 0 or less means no limit; with max 10 and openCount 10 no new
			// connection is opened and the caller waits.
			if (max <= 0 || openCount < max) {
				try {
					return newConnection();
				} catch (Exception e) {
					throw new JDBCResourceNotFoundException("Can not connect to the database",
							"DBConnectionPool.getDBConnection()", "[" + dbResource.getResourceName() + "] " + e.getMessage());
				}
			}
			long waitTime = deadline - System.currentTimeMillis();
			if (waitTime <= 0) {
				break;
			}
			try {
				// notifyAll in giveBack and release wakes this wait so the loop checks again; a
				// timeout or interrupt leaves the loop and throws the no-free-connection
				// exception.
				wait(waitTime);
			} catch (InterruptedException e) {
				break;
			}
		}
		throw new JDBCResourceNotFoundException("No free connection in the pool",
				"DBConnectionPool.getDBConnection()", "[" + dbResource.getResourceName() + "] has " + openCount
						+ " connections in use, timed out after " + dbResource.getConnectionTimeOut() + "s");
	}

	/**
	 * 归还连接；已关闭的连接或连接池已释放时关闭并丢弃
	 */
	synchronized void giveBack(DBConnection dbConn) {
		boolean closed;
		try {
			closed = dbConn.getConnection().isClosed();
		} catch (SQLException e) {
			closed = true;
		}
		if (released || closed) {
			// Closing lowers openCount, which frees a slot for a waiting borrower to open a fresh
			// connection.
			close(dbConn);
		} else {
			dbConn.idleSince = System.currentTimeMillis();
			idleConns.add(dbConn);
		}
		notifyAll();
	}

	private void close(DBConnection dbConn) {
		openCount--;
		try {
			dbConn.getConnection().close();
		} catch (SQLException e) {
		}
	}

	public synchronized void release() {
		// Set first so waiting borrowers leave their loop and giveBack closes connections returned
		// later; lent connections count in openCount until they come back.
		released = true;
		if (releaseTimer != null) {
			releaseTimer.cancel();
		}
		while (!idleConns.isEmpty()) {
			close(idleConns.removeFirst());
		}
		notifyAll();
	}

	public int getValidationTimeOut() {
		return dbResource.getValidationTimeOut();
	}

	/**
	 * 关闭空闲超过idleTimeOut秒的连接，保留minConnections个
	 */
	public synchronized void checkAndReleaseSurplusConn() {
		// With idleTimeOut 600, any connection returned 600000 ms ago or earlier qualifies.
		long limit = System.currentTimeMillis() - dbResource.getIdleTimeOut() * 1000L;
		Iterator<DBConnection> it = idleConns.iterator();
		// Walks from the head, the longest idle, and stops once openCount reaches minConnections;
		// since openCount includes lent connections, with 5 open, 2 lent and minConnections 2, the
		// three idle ones can all close.
		while (it.hasNext() && openCount > dbResource.getMinConnection()) {
			DBConnection dbConn = it.next();
			if (dbConn.idleSince <= limit) {
				it.remove();
				close(dbConn);
			}
		}
	}

	/**
	 * 用validationSQL检查空闲连接，关闭失效的连接并补足minConnections个；全部正常时返回true
	 */
	synchronized boolean checkIdleConnections() {
		boolean ok = true;
		Iterator<DBConnection> it = idleConns.iterator();
		while (it.hasNext()) {
			DBConnection dbConn = it.next();
			try {
				Statement st = dbConn.getConnection().createStatement();
				st.setQueryTimeout(dbResource.getQueryTimeOut());
				st.execute(dbResource.getValidationSQL());
				st.close();
				// autoCommit is off, so the check itself opened a transaction that has to be ended
				// here.
				dbConn.getConnection().rollback();
			} catch (SQLException e) {
				it.remove();
				close(dbConn);
				ok = false;
			}
		}
		// The refill runs first, even after failures; the result is true only if every idle
		// connection passed and minConnections could be restored.
		return openMinConnections("Can not reconnect") && ok;
	}
}
