/*
 * Drives the web application through WebAppServer with form POSTs and checks the returned HTML.
 * post sends a UTF-8 form with optional User-Agent and Cookie headers, logOnPage logs on and
 * asserts the home page, sessionId reads the id from that page, and echo runs echoFlow within that
 * session.
 */
package com.welbera.cbif.cbi.html;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.welbera.cbif.test.WebAppServer;

/**
 * Through the real servlets: log-on, in-session transaction, no-session request, log-off,
 * and the xhtml channel picked by a mobile User-Agent.
 */
public class BrowserChannelTest {

	/**
	 * Contains Android and Mobile, which steers requests to the xhtml channel.
	 */
	static final String MOBILE = "Mozilla/5.0 (Linux; Android 10) Mobile";

	public static String post(String path, String form, String userAgent, String cookie) throws Exception {
		Map<String, String> headers = new HashMap<String, String>();
		if (userAgent != null)
			headers.put("User-Agent", userAgent);
		if (cookie != null)
			headers.put("Cookie", cookie);
		return WebAppServer.request("POST", path, headers, form.getBytes("UTF-8")).text();
	}

	static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		// Fails with the whole page as message when the pattern is absent, then returns the first
		// group.
		assertTrue(text, m.find());
		return m.group(1);
	}

	/** Logs on and returns the home page the log-on flow answers with. */
	public static String logOnPage(String userAgent) throws Exception {
		String page = post("/servlet/CBILogonRequestServlet", "userName=alice", userAgent, null);
		assertTrue(page, page.contains("<h1>Home</h1>"));
		return page;
	}

	public static String sessionId(String homePage) {
		// The id is matched as uppercase letters only; inSessionTransaction expects 40 of them.
		return find("id=\"sessionId\">([A-Z]+)<", homePage);
	}

	static String echo(String sessionId, String name, String userAgent) throws Exception {
		return post("/servlet/CBIRequestServlet", "transactionFlowName=echoFlow&sessionId=" + sessionId + "&name=" + name,
				userAgent, null);
	}

	@Test
	public void inSessionTransaction() throws Exception {
		String sid = sessionId(logOnPage(null));
		assertTrue(sid.length() == 40);
		assertTrue(echo(sid, "Bob", null).contains("Hello Bob"));
		assertTrue(echo(sid, "Carol", null).contains("Hello Carol"));
		// An empty name fails NameValidator and is answered with the error page carrying its
		// message.
		String error = echo(sid, "", null);
		assertTrue(error, error.contains("<h1>Error</h1>") && error.contains("name is required"));
		// An unknown session id gets the session-timeout page.
		assertTrue(echo("NOSUCHSESSION", "Bob", null).contains("您的会话已经超时"));
	}

	@Test
	public void validationAnswersOnThePagesOwnErrorPage() throws Exception {
		String home = logOnPage(null);
		// Reads the name of the field whose value is error.jsp, then posts logon.jsp under that
		// name, so the failed validation answers with the log-on page.
		String field = find("name=\"(\\w+)\" value=\"error.jsp\"", home);
		String page = post("/servlet/CBIRequestServlet", "transactionFlowName=echoFlow&name=&sessionId=" + sessionId(home)
				+ "&" + field + "=logon.jsp", null, null);
		assertTrue(page, page.contains("<h1>Log on</h1>"));
	}

	@Test
	public void noSessionRequest() throws Exception {
		String page = post("/servlet/CBINoSessionRequestServlet", "transactionFlowName=greetFlow&name=Dan", null, null);
		assertTrue(page, page.contains("Hello Dan"));
	}

	@Test
	public void logOffEndsTheSession() throws Exception {
		// Each log-off servlet gets its own new session, and the old id must then be rejected as
		// timed out.
		for (String servlet : new String[] { "HtmlSignOffServlet", "CBILogOffRequestServlet" }) {
			String sid = sessionId(logOnPage(null));
			String page = post("/servlet/" + servlet, "transactionFlowName=logoffFlow&sessionId=" + sid, null, null);
			assertTrue(page, page.contains("<h1>Log on</h1>"));
			assertTrue(echo(sid, "Bob", null).contains("您的会话已经超时"));
		}
	}

	@Test
	public void mobileUserAgentUsesTheXhtmlChannel() throws Exception {
		String sid = sessionId(logOnPage(MOBILE));
		assertTrue(echo(sid, "Mo", MOBILE).contains("Hello Mo"));
		// With the mobile agent even the timeout page comes from the xhtml channel, recognized by
		// its XHTML Mobile marker.
		String error = echo("NOSUCHSESSION", "Mo", MOBILE);
		assertTrue(error, error.contains("XHTML Mobile"));
	}
}
