package com.welbera.cbif.taglib;

import com.welbera.cbif.test.WebAppServer;

import org.junit.Test;

public class TaglibPagesTest {

	@Test
	public void scratch() throws Exception {
		String home = WebAppServer.request("POST", "/servlet/CBILogonRequestServlet", null, "userName=u1".getBytes("UTF-8")).text();
		System.out.println(home);
		String sid = home.replaceAll("(?s).*<span id=\"sessionId\">([^<]*)<.*", "$1");
		for (String p : System.getProperty("pages").split(",")) {
			String page = WebAppServer.request("POST", "/servlet/CBIRequestServlet", null,
				("sessionId=" + sid + "&netType=1&transactionFlowName=taglibFlow&" + p).getBytes("UTF-8")).text();
			System.out.println("=====" + p + "\n" + page);
		}
	}
}
