/*
 * Logs on as jta through the web app, takes the session id from the reply page, and posts a
 * demoJtaFlow request with that session. The page is expected to contain "JTA status 0".
 */
package com.welbera.cbif.etp.services.jdbc;

import static org.junit.Assert.assertTrue;

import com.welbera.cbif.cbi.html.BrowserChannelTest;

import org.junit.Test;

/**
 * JTA事务：Web应用中登录后运行demoJtaFlow，流程事务经JNDI（jetty-env.xml绑定的Narayana）开启，步骤看到活动事务（状态0）。
 */
public class JTATransactionTest {

	@Test
	public void flowRunsInsideJndiUserTransaction() throws Exception {
		String sessionId = BrowserChannelTest.sessionId(BrowserChannelTest.post("/servlet/CBILogonRequestServlet", "userName=jta", null, null));
		String page = BrowserChannelTest.post("/servlet/CBIRequestServlet",
				"sessionId=" + sessionId + "&netType=&transactionFlowName=demoJtaFlow&replyPage=home.jsp", null, null);
		assertTrue(page, page.contains("JTA status 0"));
	}
}
