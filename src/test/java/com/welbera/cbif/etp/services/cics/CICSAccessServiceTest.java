/*
 * Checks the configured CICSAccessService against an in-process CICS program. The setup fetches
 * the service once and registers ETPPGM1 in JavaGateway.PROGRAMS, so each request's GBK commarea
 * comes back prefixed with "已收到:". The first test calls through a named resource, a null resource
 * and an unknown one. The second holds one pooled connection while taking another, then releases
 * both. Both tests share the static service and therefore the same pool.
 */
package com.welbera.cbif.etp.services.cics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.Charset;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.ctg.client.JavaGateway;
import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.base.TransactionFailException;
import com.welbera.cbif.test.ShippedConfigTest;

/**
 * CICS：配置中的CICSAccessService经根上下文的连接池调用进程内的CICS程序ETPPGM1（commarea为GBK编码）。
 */
public class CICSAccessServiceTest extends ShippedConfigTest {

	private static final Charset GBK = Charset.forName("GBK");
	private static CICSAccessService cics;

	@BeforeClass
	public static void load() throws Exception {
		// Kept static so both tests borrow from one service instance and its connection pool.
		cics = (CICSAccessService) ETPObjectFactory.getETPObjectFactory().getService("CICSAccessService");
		// 程序的应答比请求长
		JavaGateway.PROGRAMS.put("ETPPGM1", in -> ("已收到:" + new String(in, GBK)).getBytes(GBK));
	}

	@Test
	public void callsTheProgramThroughThePool() throws Exception {
		assertEquals("已收到:甲乙", cics.sendAndReceive("CICSResource", "甲乙", 30000, new Context()));
		// A null resource name is expected to give the same reply as the named resource, while an
		// unknown name must throw TransactionFailException.
		assertEquals("已收到:A1", cics.sendAndReceive(null, "A1", 30000, new Context()));
		try {
			cics.sendAndReceive("noSuchResource", "A1", 30000, new Context());
			fail();
		} catch (TransactionFailException expected) {
		}
	}

	@Test
	public void growsThePoolWhenEveryConnectionIsInUse() throws Exception {
		// The first connection is deliberately held, so the second cannot reuse it and has to come
		// from a grown pool; the test expects that new connection to be named cicsConn1.
		CICSConnection first = cics.getConnection("CICSResource");
		CICSConnection second = cics.getConnection("CICSResource");
		assertEquals("cicsConn1", second.getName());
		// Sends straight through the borrowed connection rather than the service, so the grown
		// connection is shown to work too.
		assertEquals("已收到:B", second.CICSSendReceive("B", 30000).getDataReceived());
		// Both connections go back to the same resource's pool before the test ends.
		cics.releaseConnection("CICSResource", first);
		cics.releaseConnection("CICSResource", second);
	}
}
