/*
 * Borrows and returns connections through the configured JDBCDBResourceService, and through a
 * standalone DBConnectionPool built on an in-memory H2 database.
 */
package com.welbera.cbif.util.DBConnPool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.services.jdbc.JDBCDBResourceService;


import org.junit.Test;
import com.welbera.cbif.test.ShippedConfigTest;

/**
 * 连接池：DemoJDBCResource（maxConnections 2，connectionTimeOut 1秒）借满后超时、归还后再借、未知资源被拒；
 * 多余的空闲连接被释放。
 */
public class DBConnectionPoolTest extends ShippedConfigTest {

	@Test
	public void borrowPastMaxTimesOutAndUnknownIsRefused() throws Exception {
		JDBCDBResourceService service = ETPConfigs.getETPConfigs().getJDBCDBResourceService();
		DBConnection first = service.getDBConnection("DemoJDBCResource");
		DBConnection second = service.getDBConnection("DemoJDBCResource");
		// Connections leave the pool with auto-commit off.
		assertFalse(first.getConnection().getAutoCommit());
		// The third borrow waits out the one-second connection timeout before failing; 900 ms
		// leaves room for clock granularity.
		long start = System.currentTimeMillis();
		try {
			service.getDBConnection("DemoJDBCResource");
			fail("a third connection past maxConnections");
		} catch (JDBCResourceNotFoundException e) {
			assertTrue(System.currentTimeMillis() - start >= 900);
		}
		second.release();
		// A released connection is handed out again as the same object.
		assertSame(second, service.getDBConnection("DemoJDBCResource"));
		first.release();
		// Both are returned, leaving the configured pool free for later tests.
		second.release();
		try {
			service.getDBConnection("NoSuchResource");
			fail("unknown resource");
		} catch (JDBCResourceNotFoundException e) {
		}
	}

	@Test
	public void surplusIdleConnectionsAreClosedDownToMin() throws Exception {
		JDBCResource res = new JDBCResource("surplusTest", "org.h2.Driver", "jdbc:h2:mem:surplusTest", "sa", "");
		res.setMinConnection(1);
		// An idle timeout of 0 makes every released connection surplus at once, so the check
		// closes all but the minimum of 1.
		res.setIdleTimeOut(0);
		DBConnectionPool pool = new DBConnectionPool(res);
		DBConnection[] conns = { pool.getDBConnection(), pool.getDBConnection(), pool.getDBConnection() };
		for (DBConnection c : conns) {
			c.release();
		}
		pool.checkAndReleaseSurplusConn();
		int open = 0;
		for (DBConnection c : conns) {
			open += c.getConnection().isClosed() ? 0 : 1;
		}
		// Released before asserting, so the in-memory pool is closed whatever the outcome.
		pool.release();
		assertTrue("open " + open, open == 1);
	}
}
