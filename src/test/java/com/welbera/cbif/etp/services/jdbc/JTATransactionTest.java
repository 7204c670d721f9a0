package com.welbera.cbif.etp.services.jdbc;

import static org.junit.Assert.assertTrue;

import com.welbera.cbif.test.WebAppServer;

import org.junit.Test;

/**
 * JTA事务：Web应用中登录后运行demoJtaFlow，流程事务经JNDI（jetty-env.xml绑定的Narayana）开启，步骤看到活动事务（状态0）。
 */
public class JTATransactionTest {

	private static String post(String path, String form) throws Exception {
		return WebAppServer.request("POST", path, null, form.getBytes("UTF-8")).text();
	}

	@Test
	public void flowRunsInsideJndiUserTransaction() throws Exception {
		String home = post("/servlet/CBILogonRequestServlet", "userName=jta");
		int at = home.indexOf("id=\"sessionId\">") + "id=\"sessionId\">".length();
		String sessionId = home.substring(at, home.indexOf('<', at));
		String page = post("/servlet/CBIRequestServlet", "sessionId=" + sessionId + "&netType=&transactionFlowName=demoJtaFlow&replyPage=home.jsp");
		assertTrue(page, page.contains("JTA status 0"));
	}
}
