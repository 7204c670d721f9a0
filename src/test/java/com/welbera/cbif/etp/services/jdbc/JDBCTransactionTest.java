/*
 * Runs configured transaction flows with a rowId in their context, then counts matching demo_row
 * rows through a separately borrowed DemoJDBCResource connection. The count shows whether each
 * flow's insert was committed or rolled back. A second test repeats an id so the flow's step
 * throws, and checks no transaction manager is left on the thread.
 */
package com.welbera.cbif.etp.services.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.base.TransactionFlow;
import com.welbera.cbif.etp.services.transaction.TransactionSynchronizer;
import com.welbera.cbif.util.DBConnPool.DBConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;
import com.welbera.cbif.test.ShippedConfigTest;

/**
 * JDBC事务：demoJdbcCommitFlow写入的行被提交，demoJdbcRollbackFlow写入的行被回滚，连接都归还连接池。
 */
public class JDBCTransactionTest extends ShippedConfigTest {

	/**
	 * Takes the flow's own context, sets rowId, executes the flow and closes the context; an
	 * exception from execute propagates to the caller.
	 */
	private static void run(String flowName, String rowId) throws Exception {
		TransactionFlow flow = ETPObjectFactory.getETPObjectFactory().getTransactionFlow(flowName);
		Context ctx = flow.getContext();
		ctx.setValueAt("rowId", rowId);
		flow.execute(ctx);
		ctx.close();
	}

	private static int rows(String rowId) throws Exception {
		DBConnection dbConn = ETPConfigs.getETPConfigs().getJDBCDBResourceService().getDBConnection("DemoJDBCResource");
		// The release in finally returns the connection to the pool even when the query throws.
		try {
			PreparedStatement ps = dbConn.getConnection().prepareStatement("select count(*) from demo_row where id = ?");
			ps.setString(1, rowId);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		} finally {
			dbConn.release();
		}
	}

	@Test
	public void commitOnSuccessRollbackOnFailure() throws Exception {
		// An id based on nanoTime keeps rows from earlier runs from matching, and the c and r
		// prefixes keep the two flows' rows apart.
		String id = Long.toString(System.nanoTime());
		run("demoJdbcCommitFlow", "c" + id);
		run("demoJdbcRollbackFlow", "r" + id);
		assertEquals(1, rows("c" + id));
		assertEquals(0, rows("r" + id));
	}

	/** 重复的rowId使步骤抛出异常：交易结束后事务管理器不再留在当前线程上 */
	@Test
	public void failedStepLeavesNoManager() throws Exception {
		String id = "d" + System.nanoTime();
		run("demoJdbcCommitFlow", id);
		try {
			// The first run committed this id, so repeating it is expected to fail with
			// SQLException.
			run("demoJdbcCommitFlow", id);
			fail();
		} catch (SQLException expected) {
		}
		assertFalse(TransactionSynchronizer.isHaveTransactionManager());
	}
}
