package com.welbera.cbif.etp.services.jdbc;

import static org.junit.Assert.assertTrue;

import com.welbera.cbif.test.WebAppServer;

import org.junit.Test;

/**
 * JTA事务：Web应用中demoJtaFlow的流程事务经JNDI（jetty-env.xml绑定的Narayana）开启，步骤看到活动事务（状态0）。
 */
public class JTATransactionTest {

	@Test
	public void flowRunsInsideJndiUserTransaction() throws Exception {
		String page = WebAppServer.request("GET", "/servlet/CBINoSessionRequestServlet?transactionFlowName=demoJtaFlow&xmlRequest=true", null, null).text();
		assertTrue(page, page.contains("<jtaStatus>0</jtaStatus>"));
	}
}
