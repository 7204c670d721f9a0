/*
 * Tests the Java client servlets by framing each record as a 4-byte big-endian length followed by
 * its UTF-8 bytes, and reading the answer framed the same way. call sends any records to any
 * servlet, and echo adds the five records javaEchoFlow needs: flow name, request format, data,
 * parent context and session id. The first test walks log-on, two calls, log-off, a call without a
 * session and a call on the ended session. The second test checks that a call naming a live parent
 * context runs inside it.
 */
package com.welbera.cbif.cbi.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.welbera.cbif.test.WebAppServer;

/**
 * The Java client channel through the real servlets (User-Agent CSClient, body and answer
 * in JavaIOProcessor records); flow javaEchoFlow: "name|" in, "greeting|netType|" out.
 */
public class JavaChannelTest {

	/** Posts the records to the servlet (netType 3) and returns the answer's records. */
	private static List<String> call(String servlet, String... records) throws Exception {
		// DataOutputStream.writeInt writes big-endian, so a 5-byte record is preceded by 00 00 00
		// 05.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		for (String r : records) {
			byte[] b = r.getBytes("UTF-8");
			out.writeInt(b.length);
			out.write(b);
		}
		// Both the netType=3 query and the CSClient User-Agent go with each request; netType 3 is
		// what the echo flow reports back.
		byte[] reply = WebAppServer.request("POST", "/servlet/" + servlet + "?netType=3",
				Collections.singletonMap("User-Agent", "CSClient"), bos.toByteArray()).body;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply));
		List<String> list = new ArrayList<String>();
		// On a ByteArrayInputStream, available() is the count of unread bytes, so the loop stops
		// when the reply is consumed; a truncated record makes readFully throw EOFException.
		while (in.available() > 0) {
			byte[] b = new byte[in.readInt()];
			in.readFully(b);
			list.add(new String(b, "UTF-8"));
		}
		return list;
	}

	private static List<String> echo(String servlet, String name, String parentCtx, String sessionId) throws Exception {
		// The literal string "null" is what these calls send when there is no parent context or
		// session.
		return call(servlet, "javaEchoFlow", "javaEchoReqFmt", name + "|", parentCtx, sessionId);
	}

	/** A static field of a class as the web app loaded it. */
	private static Object webAppStatic(String className, String field) throws Exception {
		// The class is loaded through the web app's class loader: the same name loaded by the
		// test's loader would be a separate class with its own statics.
		Field g = WebAppServer.webApp().getClassLoader().loadClass(className).getDeclaredField(field);
		g.setAccessible(true);
		return g.get(null);
	}

	@Test
	public void logonRunNoSessionLogout() throws Exception {
		// The object is kept and its toString read again after log-off, so the two strings show
		// the count at those two moments.
		Object logonCount = webAppStatic("com.welbera.cbif.etp.base.ETPConstance", "logonCount");
		String before = logonCount.toString();
		// A log-on with no records answers "OK", "null" and then a 40-character session id.
		List<String> logon = call("JavaLogonRequestServlet");
		assertEquals(Arrays.asList("OK", "null"), logon.subList(0, 2));
		String sessionId = logon.get(2);
		assertEquals(40, sessionId.length());

		// The "3" in the greeting is the netType from the query string.
		assertEquals(Arrays.asList("OK", "javaEchoRespFmt", "Hello Tom|3|"), echo("JavaRequestServlet", "Tom", "null", sessionId));
		assertEquals(Arrays.asList("OK", "javaEchoRespFmt", "Hello 张三|3|"), echo("JavaRequestServlet", "张三", "null", sessionId));
		// Log-off takes five records; these calls pass "null" for all but the session id.
		assertEquals(Arrays.asList("OK", "session:" + sessionId + " logout success!"),
				call("JavaLogoutRequestServlet", "null", "null", "null", "null", sessionId));
		// 无会话交易；登出请求已处理完（同一连接），登录会话数回到登录前
		assertEquals(Arrays.asList("OK", "javaEchoRespFmt", "Hello Dave||"), echo("JavaNoSessionRequestServlet", "Dave", "null", "null"));
		assertEquals(before, logonCount.toString());
		// Once logged off, the same session id yields a SessException record followed by its
		// message.
		List<String> after = echo("JavaRequestServlet", "Eve", "null", sessionId);
		assertEquals("SessException", after.get(0));
		assertTrue(after.get(1), after.get(1).contains("The session:" + sessionId + " has expired or unknow!"));
	}

	@Test
	public void flowJoinsTheLiveParentContext() throws Exception {
		// 浏览器通道登录：会话上下文msgEchoCtx（netType 1）挂在根上下文下
		WebAppServer.request("POST", "/servlet/CBILogonRequestServlet", null, "netType=1&sessionCtx=msgEchoCtx".getBytes("UTF-8"));
		assertEquals(Arrays.asList("OK", "javaEchoRespFmt", "Hello Ann|1|"), echo("JavaNoSessionRequestServlet", "Ann", "msgEchoCtx", "null"));
	}
}
