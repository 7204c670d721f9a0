/*
 * Exercises httpCommService and systemDataSynch against the running web app. The setup repoints
 * their configured resource URLs at this run's servlet and root URLs. The tests cover POST and GET
 * replies, a URL read from context data, and the errors for a refused port and a silent one. They
 * also cover ReceiveMessage's timeout and early completion, and data sync both directly and
 * through a proxy. Resource URLs and proxy settings live on the shared static service objects, so
 * any test that changes them puts them back for the tests that follow.
 */
package com.welbera.cbif.etp.services.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welbera.cbif.etp.base.DataField;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.test.ShippedConfigTest;
import com.welbera.cbif.test.WebAppServer;

/**
 * HTTP通讯与数据同步：配置中的httpCommService、systemDataSynch发往运行中的Web应用（greetFlow，应答含"Hello "+name）。
 */
public class HttpCommServiceTest extends ShippedConfigTest {

	private static HttpCommService http;
	private static SystemDataSynchByHttpService sync;
	private static String servlet;

	@BeforeClass
	public static void load() throws Exception {
		// 先编译应答页面，使之后的应答在读超时之内
		WebAppServer.request("GET", "/servlet/CBINoSessionRequestServlet?transactionFlowName=greetFlow", null, null);
		http = (HttpCommService) ETPObjectFactory.getETPObjectFactory().getService("httpCommService");
		sync = (SystemDataSynchByHttpService) ETPObjectFactory.getETPObjectFactory().getService("systemDataSynch");
		// 配置中的端口8080换成本次Web应用的端口
		servlet = WebAppServer.url("/servlet/CBINoSessionRequestServlet");
		http.getResource("webAppPost").setHttpURLMsg(servlet);
		http.getResource("webAppGet").setHttpURLMsg(servlet);
		// syncSystemData keys its replies by this URL, which is why the tests look the reply up
		// with WebAppServer.url("/").
		sync.getResource("A1").setHttpURLMsg(WebAppServer.url("/"));
	}

	@Test
	public void postsAndGetsToTheWebApp() throws Exception {
		String post = http.sendAndWait("webAppPost", "transactionFlowName=greetFlow&name=Post");
		assertTrue(post, post.contains("Hello Post"));
		String get = http.sendAndWait("webAppGet", "transactionFlowName=greetFlow&name=Get");
		assertTrue(get, get.contains("Hello Get"));
		// URL taken from the data named by the resource: the shared resource keeps that name
		KeyedCollection data = new KeyedCollection("data");
		data.addElement(new DataField("targetURL", servlet));
		for (String name : new String[] { "One", "Two" }) {
			// Calling twice with different names shows the second call still finds targetURL in
			// the data, using the same shared resource.
			assertTrue(http.sendAndWait("webAppByData", "transactionFlowName=greetFlow&name=" + name, data).contains("Hello " + name));
		}
	}

	@Test
	public void closedPortAndSilentServerFail() throws Exception {
		// Port 0 gives a free ephemeral port. The silent socket stays bound but never accepts, so
		// the request can only time out; the closed one frees its port, so the connection is
		// refused.
		ServerSocket silent = new ServerSocket(0);
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		for (ServerSocket s : new ServerSocket[] { closed, silent }) {
			http.getResource("webAppPost").setHttpURLMsg("http://127.0.0.1:" + s.getLocalPort() + "/");
			try {
				http.sendAndWait("webAppPost", "x=1");
				fail();
			} catch (ETPException expected) {
				assertTrue(expected.getMessage(), expected.getMessage().contains(s == closed ? "refused" : "timed out"));
			}
		}
		silent.close();
		// Restores the servlet URL that the loop overwrote, for tests that run after this one.
		http.getResource("webAppPost").setHttpURLMsg(servlet);
		// a body that never comes: waitForData times out and getMessage reports it
		PipedInputStream body = new PipedInputStream(new PipedOutputStream());
		ReceiveMessage receive = new ReceiveMessage(body, -1, null);
		receive.startRead();
		receive.waitForData(200);
		body.close();
		try {
			receive.getMessage();
			fail();
		} catch (ETPException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("not read OK"));
		}
	}

	@Test
	public void syncsDataDirectlyAndThroughAProxy() throws Exception {
		Map<String, String> replies = sync.syncSystemData("A1", "transactionFlowName=greetFlow&name=Sync");
		assertTrue(replies.get(WebAppServer.url("/")).contains("Hello Sync"));
		// the web app itself serves as the proxy: the reply is what came back, without padding
		sync.setReqProxyIP("127.0.0.1");
		// The port returned by WebAppServer.start() becomes the proxy port.
		sync.setReqProxyPort(WebAppServer.start());
		// new char[3000] holds 3000 NUL characters, which become 'x', giving a 3005-character
		// name; that makes the reply body longer than a single read.
		String name = "Proxy" + new String(new char[3000]).replace('\0', 'x');
		String reply = sync.syncSystemData("A1", "transactionFlowName=greetFlow&name=" + name).get(WebAppServer.url("/"));
		// Clears the proxy so later sync calls go direct again.
		sync.setReqProxyIP(null);
		// the whole body, longer than one read, and no response head
		assertTrue(reply, reply.contains("Hello " + name) && reply.trim().endsWith("</html>"));
		assertFalse(reply, reply.startsWith("HTTP/"));
		// A NUL anywhere in the reply would show unused buffer bytes passed along as padding.
		assertEquals(-1, reply.indexOf('\0'));
	}

	@Test
	public void bodyReadBeforeTheWaitIsNotWaitedFor() throws Exception {
		// The declared length 2 matches the two UTF-8 bytes of "ok".
		ReceiveMessage receive = new ReceiveMessage(new ByteArrayInputStream("ok".getBytes("UTF-8")), 2, "UTF-8");
		receive.startRead();
		Thread.sleep(200); // the reader has finished before the caller waits
		long t = System.currentTimeMillis();
		receive.waitForData(3000);
		// The limit of 1000 ms is well below the 3000 ms timeout, so passing means waitForData
		// returned without waiting for data that was already read.
		assertTrue("waited " + (System.currentTimeMillis() - t) + " ms", System.currentTimeMillis() - t < 1000);
		assertEquals("ok", receive.getMessage());
	}
}
