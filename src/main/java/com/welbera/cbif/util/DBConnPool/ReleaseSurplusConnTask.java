/*
 * Each run hands its pool to checkAndReleaseSurplusConn and reports any exception to the monitor
 * at level W instead of letting it escape.
 */
package com.welbera.cbif.util.DBConnPool;

import com.welbera.cbif.etp.base.ETPConstance;

import java.util.TimerTask;

/**
 * 执行定期将多余的空闲连接释放
 *
 */
public class ReleaseSurplusConnTask extends TimerTask {
	private DBConnectionPool dbConnectionPool;

	public ReleaseSurplusConnTask(DBConnectionPool dbConnectionPool) {
		this.dbConnectionPool = dbConnectionPool;
	}

	@Override
	public void run() {
		// An exception escaping a TimerTask ends the java.util.Timer thread and every later run,
		// so it is caught here.
		try {
			dbConnectionPool.checkAndReleaseSurplusConn();
		} catch (Exception e) {
			ETPConstance.sendMessageToMonitor("->DBConnectionPool",
					e.getMessage(), "W");
		}
	}
	
}
