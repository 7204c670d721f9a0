package com.welbera.cbif.cbi.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.welbera.cbif.test.WebAppServer;

/**
 * XML over HTTP through XmlRequestServlet; the code in trxCode picks the flow and formats
 * from xmlTransMap.properties (echo: request format xmlEchoReqFmt; hello: none, tags copied).
 */
public class XmlChannelTest {

	private static String post(String xml) throws Exception {
		return WebAppServer.request("POST", "/servlet/XmlRequestServlet", null, xml.getBytes("UTF-8")).text().trim();
	}

	@Test
	public void mappedCodesRunTheFlow() throws Exception {
		assertEquals("<response><greeting type=\"string\">Hello Tom</greeting></response>",
				post("<request><netType>4</netType><trxCode>echo</trxCode><name>Tom</name></request>"));
		assertEquals("<response><greeting type=\"string\">Hello 张三</greeting></response>",
				post("<netType>4</netType><trxCode>hello</trxCode><name>张三</name>"));
		String error = post("<netType>4</netType><trxCode>nosuch</trxCode><name>Ann</name>");
		assertTrue(error, error.startsWith("<error>") && error.contains("Faild to get transFlow[nosuch]"));
		assertEquals("<error>Channel xml[netType=1] is invalid!</error>", post("<netType>1</netType><trxCode>hello</trxCode>"));
	}

	@Test
	public void wrappedTagsWithoutRequestFormat() throws Exception {
		// no request format (hello): the tags inside a root element become the fields
		assertEquals("<response><greeting type=\"string\">Hello Ann</greeting></response>",
				post("<request><name>Ann</name><netType>4</netType><trxCode>hello</trxCode></request>"));
	}
}
