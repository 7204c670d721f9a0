package com.welbera.cbif.etp.stateMachine;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.welbera.cbif.cbi.html.BrowserChannelTest;

/**
 * greetSM through CBIRequestServlet: the session keeps the machine between requests
 * (transactionFlowName = machine, nextTransitionName = event, stateName = state).
 */
public class StateMachineHttpTest {

	@Test
	public void machineRunsAcrossRequests() throws Exception {
		String sid = BrowserChannelTest.sessionId(BrowserChannelTest.logOnPage(null));
		String request = "transactionFlowName=greetSM&sessionId=" + sid + "&";
		String page = BrowserChannelTest.post("/servlet/CBIRequestServlet", request + "nextTransitionName=greet&name=Ann", null, null);
		assertTrue(page, page.contains("Hello Ann"));
		page = BrowserChannelTest.post("/servlet/CBIRequestServlet", request + "stateName=initial&nextTransitionName=cancel", null, null);
		assertTrue(page, page.contains("<h1>Error</h1>") && page.contains("StateMachine003"));
		page = BrowserChannelTest.post("/servlet/CBIRequestServlet", request + "stateName=again&nextTransitionName=greet&name=Ben", null, null);
		assertTrue(page, page.contains("Hello Ben"));
	}

	@Test
	public void noSessionMachineStartsWithAFreshContext() throws Exception {
		// a session id with no stored machine and no stateName: the machine starts in its initial state
		String page = BrowserChannelTest.post("/servlet/CBINoSessionRequestServlet",
				"transactionFlowName=greetSM&sessionId=NOSTOREDMACHINE&nextTransitionName=greet&name=Ann", null, null);
		assertTrue(page, page.contains("Hello Ann"));
	}
}
