/*
 * Starts the web app once, which starts the TCP listener defined in the shipped config. call
 * builds a TCPIPChannelSocketClient from a parameter map and runs one exchange, asserting that a
 * reply came back. Methods run in name order because the c_ test closes the listener, so both b_
 * tests must run before it. In a_ the trxType values 0, 1 and 2 serve log-on, calls in the session
 * and log-off, and the b_ tests use 3 for calls without a session.
 */
package com.welbera.cbif.cbi.tcpip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.welbera.cbif.test.WebAppServer;
import com.welbera.etp.cbi.tcpip.client.TCPIPChannelSocketClient;

/**
 * The TCP/IP listener the program starts from the shipped config (127.0.0.1:19081,
 * flow tcpEchoFlow: "name|" in, "Hello name|" out), driven by the shipped client over loopback;
 * the port checker last, as it stops the listener.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TCPIPChannelTest {

	/**
	 * The logger named "CBIF"; the port checker's alert is caught by a handler attached to it.
	 */
	private static final Logger MONITOR = Logger.getLogger("CBIF");

	@BeforeClass
	public static void boot() throws Exception {
		WebAppServer.start();
	}

	private static TCPIPChannelSocketClient call(String trxType, String sessionId, String trxCode, String trxData) throws Exception {
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("host", "127.0.0.1");
		pars.put("port", "19081");
		pars.put("trxType", trxType);
		pars.put("sessionId", sessionId);
		pars.put("trxCode", trxCode);
		pars.put("trxData", trxData);
		pars.put("encoding", "UTF-8");
		TCPIPChannelSocketClient client = new TCPIPChannelSocketClient(pars);
		// execute returns the raw reply text; the getters read from the exchange this execute
		// made.
		assertTrue(client.execute() != null);
		return client;
	}

	@Test
	public void a_logonRunLogoff() throws Exception {
		// Log-on (type 0) also runs the flow, so it returns the greeting together with a new
		// 40-character session id.
		TCPIPChannelSocketClient logon = call("0", "", "tcpEchoFlow", "Alice|");
		assertEquals("Hello Alice|", logon.getBody());
		assertEquals("tcpEchoFlow", logon.getFunCode(null));
		assertEquals("OK", logon.getReusltCode());
		String sessionId = logon.getSessionId();
		assertEquals(40, sessionId.length());

		assertEquals("Hello Bob|", call("1", sessionId, "tcpEchoFlow", "Bob|").getBody());
		TCPIPChannelSocketClient second = call("1", sessionId, "tcpEchoFlow", "Carol|");
		assertEquals("Hello Carol|", second.getBody());
		// A call inside the session returns the same id it was sent.
		assertEquals(sessionId, second.getSessionId());

		// Log-off (type 2) still runs the flow; afterwards the id is unknown to the server.
		assertEquals("Hello Eve|", call("2", sessionId, "tcpEchoFlow", "Eve|").getBody());
		String afterLogoff = call("1", sessionId, "tcpEchoFlow", "Frank|").execute();
		assertTrue(afterLogoff, afterLogoff.contains("has expired or unknow"));
	}

	@Test
	public void b_noSessionAndErrorReplies() throws Exception {
		TCPIPChannelSocketClient client = call("3", "", "tcpEchoFlow", "Dave|");
		assertEquals("Hello Dave|", client.getBody());
		// Calls without a session carry the literal "no session" where the id would be.
		assertEquals("no session", client.getSessionId());

		String reply = call("3", "", "noSuchFlow", "x|").execute();
		assertTrue(reply, reply.contains("Failed to get transactionFlow [noSuchFlow]"));
		// A code of a single blank counts as no flow name at all, not as an unknown flow.
		reply = call("3", "", " ", "x|").execute();
		assertTrue(reply, reply.contains("param[transName] is null"));
	}

	/** A request whose 6-digit length header arrives in two TCP segments is read whole. */
	@Test
	public void b_splitLengthHeader() throws Exception {
		// No host or port is set because wrapMsg only builds the framed request text and sends
		// nothing.
		HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("trxType", "3");
		pars.put("trxCode", "tcpEchoFlow");
		pars.put("trxData", "Zoe|");
		byte[] request = new TCPIPChannelSocketClient(pars).wrapMsg().getBytes("UTF-8");
		Socket socket = new Socket("127.0.0.1", 19081);
		try {
			// A 10-second read time-out makes the test fail instead of hanging if the server keeps
			// waiting for bytes.
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			// Three bytes, then a 300 ms pause, then the rest, so the server's first read sees
			// only half of the 6-digit length header.
			out.write(request, 0, 3);
			out.flush();
			Thread.sleep(300);
			out.write(request, 3, request.length - 3);
			out.flush();
			// readAllBytes returns only when the server closes the connection. The reply starts
			// with its header, so only its end is checked.
			String reply = new String(socket.getInputStream().readAllBytes(), "UTF-8");
			assertTrue(reply, reply.endsWith("Hello Zoe|"));
		} finally {
			socket.close();
		}
	}

	@Test
	public void c_checkerStartsOnceAndReportsPortDown() throws Exception {
		Thread listener = null;
		// The listener thread is found by name; its class came from the web app's class loader,
		// which is needed to reach the factory the app itself uses.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("TCPIPListener-tcp1".equals(t.getName()))
				listener = t;
		}
		ClassLoader loader = listener.getClass().getClassLoader();
		// Asking the app's factory for TCPIPCheckService again must not start another checker
		// thread.
		Object factory = loader.loadClass("com.welbera.cbif.etp.base.ETPObjectFactory").getMethod("getETPObjectFactory").invoke(null);
		int checkers = checkerThreads();
		factory.getClass().getMethod("getService", String.class).invoke(factory, "TCPIPCheckService");
		assertEquals(checkers, checkerThreads());

		// StringBuffer because publish is called on the checker's thread while this thread polls.
		final StringBuffer alerts = new StringBuffer();
		Handler handler = new Handler() {
			public void publish(LogRecord r) {
				alerts.append(r.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		MONITOR.addHandler(handler);
		try {
			Thread.sleep(6000); // one check interval (5 s): the checker has seen the port up
			// close is called by reflection because the listener's class belongs to the web app's
			// class loader.
			listener.getClass().getMethod("close").invoke(listener);
			// Polls up to 60 × 200 ms = 12 s for the checker's alert about port 19081.
			for (int i = 0; i < 60 && alerts.indexOf("侦听19081端口失败") < 0; i++)
				Thread.sleep(200);
			assertTrue(alerts.toString(), alerts.indexOf("侦听19081端口失败") >= 0);
		} finally {
			MONITOR.removeHandler(handler);
		}
	}

	/**
	 * Counts live threads whose class has the checker's simple name.
	 */
	private static int checkerThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getSimpleName().equals("TCPIPCheckerServiceThreadImpl"))
				n++;
		}
		return n;
	}
}
