/*
 * Posts hand-built SOAP 1.1 envelopes to the deployed web service and returns the text of the
 * first doServiceReturn element in the reply. The tests cover two echo calls, an unknown code that
 * answers with an error string, and the WSDL.
 */
package com.welbera.cbif.cbi.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

import com.welbera.cbif.test.WebAppServer;

/**
 * WebServiceDefaultAdaptor.doService published by Axis at /services/WebServiceDefaultAdaptor.
 */
public class WebServiceTest {

	private static String call(String transName, String requestData) throws Exception {
		// transName and requestData go into the envelope unescaped, so they must not contain XML
		// markup characters.
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<doService><transName>" + transName + "</transName><requestData>" + requestData + "</requestData></doService>"
				+ "</soapenv:Body></soapenv:Envelope>";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "text/xml; charset=UTF-8");
		// SOAP 1.1 over HTTP sends a SOAPAction header; here its value is an empty quoted string.
		headers.put("SOAPAction", "\"\"");
		byte[] reply = WebAppServer.request("POST", "/services/WebServiceDefaultAdaptor", headers, envelope.getBytes("UTF-8")).body;
		// A default DocumentBuilderFactory is not namespace-aware, so the element is matched by
		// its name as it appears in the reply.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(reply))
				.getElementsByTagName("doServiceReturn").item(0).getTextContent();
	}

	@Test
	public void soapCallsRunTheMappedFlow() throws Exception {
		// "echo" is the mapped code; the flow greets the name and keeps the trailing "|".
		assertEquals("Hello Tom|", call("echo", "Tom|"));
		assertEquals("Hello 张三|", call("echo", "张三|"));
		String error = call("nosuch", "Tom|");
		assertTrue(error, error.startsWith("ERROR:") && error.contains("transFlow[nosuch]"));
	}

	@Test
	public void wsdlIsServed() throws Exception {
		String wsdl = WebAppServer.request("GET", "/services/WebServiceDefaultAdaptor?wsdl", null, null).text();
		assertTrue(wsdl, wsdl.contains("wsdl:operation name=\"doService\""));
	}
}
