package com.welbera.cbif.etp.services.http;
import com.welbera.cbif.test.WebAppServer;
import org.junit.Test;
public class ScratchTest {
	@Test
	public void t() throws Exception {
		long t=System.currentTimeMillis();
		WebAppServer.Reply r = WebAppServer.request("POST", "/servlet/CBINoSessionRequestServlet", java.util.Collections.singletonMap("Content-Type","application/x-www-form-urlencoded"), "transactionFlowName=echoFlow&name=Post".getBytes());
		System.out.println("XX "+r.status+" "+(System.currentTimeMillis()-t)+" "+r.text());
		t=System.currentTimeMillis();
		r = WebAppServer.request("GET", "/servlet/CBINoSessionRequestServlet?transactionFlowName=echoFlow&name=Get", null, null);
		System.out.println("XX "+r.status+" "+(System.currentTimeMillis()-t)+" "+r.text());
	}
}
