package com.welbera.cbif.etp.stateMachine;

import org.junit.Test;
import com.welbera.cbif.cbi.html.BrowserChannelTest;

public class ScratchHttpSMTest {
	@Test
	public void run() throws Exception {
		String sid = BrowserChannelTest.sessionId(BrowserChannelTest.logOnPage(null));
		String[] reqs = { "nextTransitionName=greet&name=Ann", "stateName=initial&nextTransitionName=cancel", "stateName=again&nextTransitionName=greet&name=Ben" };
		for (String r : reqs)
			System.out.println("SCRATCH " + r + "\n" + BrowserChannelTest.post("/servlet/CBIRequestServlet", "transactionFlowName=greetSM&sessionId=" + sid + "&" + r, null, null) + "\n-----");
	}
}
