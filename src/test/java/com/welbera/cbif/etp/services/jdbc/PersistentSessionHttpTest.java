package com.welbera.cbif.etp.services.jdbc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.welbera.cbif.cbi.html.BrowserChannelTest;
import com.welbera.cbif.test.WebAppServer;

/**
 * sessionPersistent1=true: a browser session (netType 1) is saved in SystemJDBCResource at log-on,
 * read back on each request, written back after each change, and continues after the web app restarts.
 */
public class PersistentSessionHttpTest {

	static String echo(String sessionId, String name) throws Exception {
		return BrowserChannelTest.post("/servlet/CBIRequestServlet",
				"transactionFlowName=echoFlow&netType=1&name=" + name + "&sessionId=" + sessionId, null, null);
	}

	@Test
	public void sessionContinuesFromTheDatabaseAfterRestart() throws Exception {
		String sid = BrowserChannelTest.sessionId(BrowserChannelTest.post("/servlet/CBILogonRequestServlet", "userName=alice&netType=1", null, null));
		assertTrue(echo(sid, "Bob").contains("Hello Bob"));
		// greetSM's state is written back after each event (once the page is sent): the second event finds the machine
		String greet = "transactionFlowName=greetSM&netType=1&nextTransitionName=greet&sessionId=" + sid;
		assertTrue(BrowserChannelTest.post("/servlet/CBIRequestServlet", greet + "&name=Ann", null, null).contains("Hello Ann"));
		Thread.sleep(500);
		String page = BrowserChannelTest.post("/servlet/CBIRequestServlet", greet + "&stateName=again&name=Ben", null, null);
		assertTrue(page, page.contains("Hello Ben"));
		WebAppServer.restart();
		page = echo(sid, "Carol");
		assertTrue(page, page.contains("Hello Carol") && page.contains(sid));
		page = echo("NOSUCHSESSION", "Dan");
		assertTrue(page, page.contains("<h1>Error</h1>") && !page.contains("Hello Dan"));
	}
}
