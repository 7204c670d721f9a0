package com.welbera.cbif.taglib;

import com.welbera.cbif.cbi.html.BrowserChannelTest;
import org.junit.Test;

public class ScratchTaglibTest {
	@Test
	public void scratch() throws Exception {
		String sid = BrowserChannelTest.sessionId(BrowserChannelTest.logOnPage(null));
		for (String q : System.getProperty("q").split(",")) {
			String p = BrowserChannelTest.post("/servlet/CBIRequestServlet", q.replace("SID", sid), null, null);
			System.out.println("=====" + q + "\n" + p);
		}
	}
}
