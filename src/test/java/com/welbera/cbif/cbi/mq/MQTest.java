/*
 * Gets the pool service that the shipped configuration registers as MQConnectionPoolService, once
 * before the tests. Connections are borrowed by resource id and direction ("send" or "receive")
 * and released in finally blocks. listen repeats receive, handle and reply, correlating each reply
 * to its request's message id, and stops on the first ETPMQException. The last test builds a
 * one-connection service from inline XML to check that a failed open returns the connection.
 */
package com.welbera.cbif.cbi.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.NodeList;

import com.ibm.mq.MQMessage;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.services.mq.ETPMQException;
import com.welbera.cbif.etp.services.mq.MQConnectionImp;
import com.welbera.cbif.etp.services.mq.MQConnectionPoolService;
import com.welbera.cbif.etp.services.mq.MQManager;
import com.welbera.cbif.etp.services.mq.MQResource;
import com.welbera.cbif.test.ShippedConfigTest;

/**
 * The shipped configuration's MQ pool service (in-memory queue manager QM1) and the
 * README's listener example driving MQMessageHandlerDefaultImpl.
 */
public class MQTest extends ShippedConfigTest {

	/**
	 * Shared by every test, so queue contents persist between them; each test takes back the
	 * messages it sends.
	 */
	private static MQConnectionPoolService pool;

	@BeforeClass
	public static void load() throws Exception {
		pool = (MQConnectionPoolService) ETPConfigs.getETPConfigs().getInitService("MQConnectionPoolService");
	}

	/** The README's MQ listener example: answers each request on Q.REQ until none comes within the time-out. */
	static void listen(MQConnectionPoolService pool) throws Exception {
		MQMessageHandler handler = new MQMessageHandlerDefaultImpl();
		MQConnectionImp in = pool.getMQConnectionImp("mqListener", "receive");
		MQConnectionImp out = pool.getMQConnectionImp("mqListener", "send");
		try {
			while (true) {
				// The loop has no other exit: it ends only when a receive throws ETPMQException.
				MQMessage request = (MQMessage) in.receive(null);
				MQMessage reply = new MQMessage();
				// The reply keeps the request's character set so the client decodes its text the
				// same way. Its correlationId is the request's messageId, which is how
				// receive(null, id, timeout) finds it.
				reply.characterSet = request.characterSet;
				reply.correlationId = request.messageId;
				// getDataLength is the number of unread bytes, so the whole request body is read
				// as one string.
				reply.writeString(handler.execute(request.readStringOfByteLength(request.getDataLength())));
				out.send(reply);
			}
		} catch (ETPMQException noMoreRequests) {
		} finally {
			// Both connections go back to the pool even if handling a request throws.
			in.release();
			out.release();
		}
	}

	private static String text(Object message) throws Exception {
		MQMessage m = (MQMessage) message;
		return m.readStringOfByteLength(m.getDataLength());
	}

	@Test
	public void sendsAndReceivesThroughThePool() throws Exception {
		// send returns the sent message's id, kept here to fetch a particular message later.
		MQConnectionImp out = pool.getMQConnectionImp("mqClient", "send");
		byte[] first = out.send("first 一");
		byte[] second = out.send("second");
		out.release();
		MQConnectionImp in = pool.getMQConnectionImp("mqListener", "receive");
		try {
			// Fetching by id takes "second" out of order; the plain timed receive then gets the
			// only message left, "first 一".
			assertEquals("second", text(in.receive(second)));
			assertEquals("first 一", text(in.receive(1000)));
			try {
				// "first" has already been taken, so this receive by its id finds nothing within
				// 200 ms and throws with the reason code the test expects for an empty queue.
				in.receive(first, 200);
				fail("empty queue");
			} catch (ETPMQException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("2033"));
			}
		} finally {
			in.release();
		}
	}

	@Test
	public void listenerAnswersEachRequest() throws Exception {
		MQConnectionImp out = pool.getMQConnectionImp("mqClient", "send");
		// Each request is a three-digit length, the flow code of that length, then the data: "010"
		// + "mqEchoFlow" (10 characters) + "Tom|", and "006" + "nosuch".
		byte[][] ids = { out.send("010mqEchoFlowTom|"), out.send("010mqEchoFlow张三|"), out.send("006nosuchTom|") };
		out.release();
		// listen runs on this thread: it answers all three requests and then returns once the
		// receive throws.
		listen(pool);
		MQConnectionImp in = pool.getMQConnectionImp("mqClient", "receive");
		try {
			assertEquals("Hello Tom|", text(in.receive(null, ids[0], 1000)));
			assertEquals("Hello 张三|", text(in.receive(null, ids[1], 1000)));
			String error = text(in.receive(null, ids[2], 1000));
			assertTrue(error, error.startsWith("ERROR:") && error.contains("transFlow[nosuch]"));
		} finally {
			in.release();
		}
	}

	/** A message shorter than its code length, or with a negative length, is answered with an error. */
	@Test
	public void shortMessageGetsAnErrorAnswer() throws Exception {
		MQMessageHandler handler = new MQMessageHandlerDefaultImpl();
		for (String message : new String[] { "01", "-01x" }) {
			String answer = handler.execute(message);
			assertTrue(answer, answer.startsWith("ERROR:"));
		}
	}

	/** A queue that fails to open must give its manager connection back to the pool. */
	@Test
	public void failedOpenReleasesTheConnection() throws Exception {
		// minConnections and maxConnections are both 1, so the service has a single manager
		// connection; the resource names only a send queue.
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
				("<s><MQManager id='QMT' channelName='C' minConnections='1' maxConnections='1'/>"
						+ "<MQResource id='sendOnly' QMgrName='QMT' sendQueueName='Q.A'/></s>").getBytes("UTF-8")))
				.getDocumentElement().getChildNodes();
		MQConnectionPoolService service = new MQConnectionPoolService("test");
		service.addElement(new MQManager().instantiatedObject(nodes.item(0)));
		service.addElement(new MQResource().instantiatedObject(nodes.item(1)));
		// With one connection, the second failing open and the final send can only get a
		// connection if each failed open gave it back.
		for (int i = 0; i < 2; i++) {
			try {
				service.getMQConnectionImp("sendOnly", "receive");
				fail("no receive queue");
			} catch (ETPMQException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("2085"));
			}
		}
		service.getMQConnectionImp("sendOnly", "send").release();
	}
}
