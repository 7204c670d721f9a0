/*
 * Pairs one open JDBC connection with the pool that opened it; release() hands it to the pool's
 * giveBack, which either keeps it idle or closes it.
 */
package com.welbera.cbif.util.DBConnPool;

import java.sql.Connection;

/**
 * 连接池中的一个数据库连接，用完后调用release()归还连接池
 */
public class DBConnection {
	private Connection connection;
	private DBConnectionPool pool;
	/** 归还连接池的时间，用于释放空闲超时的连接 */
	long idleSince;

	DBConnection(Connection connection, DBConnectionPool pool) {
		this.connection = connection;
		this.pool = pool;
	}

	public Connection getConnection() {
		return connection;
	}

	public void release() {
		pool.giveBack(this);
	}
}
