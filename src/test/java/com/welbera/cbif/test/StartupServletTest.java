/*
 * Calls the start-up servlet in the embedded web app with GET and POST. initPath is passed as a
 * URL-encoded absolute path with its leading slash removed. Which channel response handler is live
 * is told apart by the error page that an unknown session id gets back.
 */
package com.welbera.cbif.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.URLEncoder;

import org.junit.Test;

import com.welbera.cbif.cbi.html.BrowserChannelTest;

/**
 * The web app starts with the engine loaded, and CBIFBaseStartupServlet reloads the
 * configuration from the initPath it is given (relative to the web app's path "/").
 */
public class StartupServletTest {

	private static String settingsInitPath() throws Exception {
		return initPath(ShippedConfigTest.SETTINGS);
	}

	private static String initPath(File settings) throws Exception {
		// Assumes a path starting with '/'; /work/app/settings.xml becomes
		// work%2Fapp%2Fsettings.xml.
		return URLEncoder.encode(settings.getAbsolutePath().substring(1), "UTF-8");
	}

	private static String wrongSessionAnswer() throws Exception {
		// An unknown session id makes the channel answer with its error page, whose markup shows
		// the active handler.
		return BrowserChannelTest.post("/servlet/CBIRequestServlet", "sessionId=WRONG&transactionFlowName=echoFlow", null, null);
	}

	@Test
	public void reloadAnswersOkOrError() throws Exception {
		String page = WebAppServer.request("GET", "/servlet/CBIFBaseStartupServlet?initPath=" + settingsInitPath(), null, null).text();
		assertTrue(page, page.contains("Initialization OK"));
		assertTrue(page, page.contains("href='/index.jsp'"));

		// a reload renews the channel handlers: the html channel answered by the wml handler, then by its own again
		assertTrue(wrongSessionAnswer().contains("<h1>Error</h1>"));
		// A copy whose settings.xml names the wml handler where the html one stood.
		File settings = ShippedConfigTest.copyOfConfigs("settings.xml", "cbi.html.HtmlChannelResponseHandler", "cbi.wml.WmlChannelResponseHandler");
		assertTrue(WebAppServer.request("GET", "/servlet/CBIFBaseStartupServlet?initPath=" + initPath(settings), null, null).text().contains("Initialization OK"));
		page = wrongSessionAnswer();
		assertTrue(page, page.contains("<card id='cardError'>"));
		// Back to the shipped configuration; the requests that follow expect the html handler
		// again.
		WebAppServer.request("GET", "/servlet/CBIFBaseStartupServlet?initPath=" + settingsInitPath(), null, null);
		page = wrongSessionAnswer();
		assertTrue(page, page.contains("<h1>Error</h1>"));

		// A missing initPath and, below, one naming no file both give the same error page.
		page = WebAppServer.request("GET", "/servlet/CBIFBaseStartupServlet", null, null).text();
		assertTrue(page, page.contains("ERROR in Server"));
		page = WebAppServer.request("GET", "/servlet/CBIFBaseStartupServlet?initPath=no/such/settings.xml", null, null).text();
		assertTrue(page, page.contains("ERROR in Server"));
	}

	@Test
	public void postAnswersLengthFramedText() throws Exception {
		byte[] body = WebAppServer.request("POST", "/servlet/CBIFBaseStartupServlet?initPath=" + settingsInitPath(), null, new byte[0]).body;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		// readInt takes the first four bytes as a big-endian length; exactly that many UTF-8 bytes
		// follow.
		byte[] text = new byte[in.readInt()];
		in.readFully(text);
		assertEquals("Initialization OK", new String(text, "UTF-8"));
	}
}
