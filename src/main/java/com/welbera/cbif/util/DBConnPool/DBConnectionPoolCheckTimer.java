/*
 * Runs pool validation as a chain of one-shot tasks on a daemon timer; each task checks the idle
 * connections and schedules the next one, sooner after a failure when reconnectTimeOut is
 * positive.
 */
package com.welbera.cbif.util.DBConnPool;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 每validationTimeOut秒检查一次连接池的空闲连接；检查失败且设了reconnectTimeOut时，
 * 改为reconnectTimeOut秒后再检查
 */
public class DBConnectionPoolCheckTimer {
	private DBConnectionPool dbConnectionPool;
	private Timer timer;

	public DBConnectionPoolCheckTimer(DBConnectionPool dbConnectionPool) {
		this.dbConnectionPool = dbConnectionPool;
		this.timer = new Timer("DBConnectionPoolCheck-" + dbConnectionPool.dbResource.getResourceName(), true);
		schedule(dbConnectionPool.getValidationTimeOut());
	}

	private synchronized void schedule(int seconds) {
		// end() clears the timer under the same lock, so a task finishing later does not schedule
		// on a cancelled timer.
		if (timer == null) {
			return;
		}
		timer.schedule(new TimerTask() {
			public void run() {
				boolean ok = dbConnectionPool.checkIdleConnections();
				int reconnect = dbConnectionPool.dbResource.getReconnectTimeOut();
				schedule(!ok && reconnect > 0 ? reconnect : dbConnectionPool.getValidationTimeOut());
			}
		}, seconds * 1000L);
	}

	public synchronized void end() {
		timer.cancel();
		timer = null;
	}
}
