package com.welbera.cbif.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.URLEncoder;

import org.junit.Test;

/**
 * J1: the web app starts with the engine loaded, and CBIFBaseStartupServlet reloads the
 * configuration from the initPath it is given (relative to the web app's path "/").
 */
public class StartupServletTest {

	private static String settingsInitPath() throws Exception {
		String path = new File("src/main/webapp/WEB-INF/etpConfigs/settings.xml").getAbsolutePath();
		return URLEncoder.encode(path.substring(1), "UTF-8");
	}

	@Test
	public void reloadAnswersOkOrError() throws Exception {
		String page = WebAppServer.request("GET", "/servlet/CBIFBaseStartupServlet?initPath=" + settingsInitPath(), null, null).text();
		assertTrue(page, page.contains("Initialization OK"));
		assertTrue(page, page.contains("href='/index.jsp'"));

		page = WebAppServer.request("GET", "/servlet/CBIFBaseStartupServlet", null, null).text();
		assertTrue(page, page.contains("ERROR in Server"));
		page = WebAppServer.request("GET", "/servlet/CBIFBaseStartupServlet?initPath=no/such/settings.xml", null, null).text();
		assertTrue(page, page.contains("ERROR in Server"));
	}

	@Test
	public void postAnswersLengthFramedText() throws Exception {
		byte[] body = WebAppServer.request("POST", "/servlet/CBIFBaseStartupServlet?initPath=" + settingsInitPath(), null, new byte[0]).body;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		byte[] text = new byte[in.readInt()];
		in.readFully(text);
		assertEquals("Initialization OK", new String(text, "UTF-8"));
	}
}
