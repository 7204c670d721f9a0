package com.welbera.cbif.etp.stateMachine;

import org.junit.Test;
import com.welbera.cbif.cbi.html.BrowserChannelTest;
import com.welbera.cbif.test.WebAppServer;

public class ScratchPersisTest {
	@Test
	public void run() throws Exception {
		String home = BrowserChannelTest.post("/servlet/CBILogonRequestServlet", "userName=alice&netType=1", null, null);
		System.out.println("SCRATCH logon\n" + home);
		String sid = BrowserChannelTest.sessionId(home);
		System.out.println("SCRATCH echo1\n" + BrowserChannelTest.post("/servlet/CBIRequestServlet", "transactionFlowName=echoFlow&netType=1&name=Bob&sessionId=" + sid, null, null));
		WebAppServer.restart();
		System.out.println("SCRATCH echo2\n" + BrowserChannelTest.post("/servlet/CBIRequestServlet", "transactionFlowName=echoFlow&netType=1&name=Carol&sessionId=" + sid, null, null));
	}
}
