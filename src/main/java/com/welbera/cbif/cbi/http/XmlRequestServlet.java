/*
 * Serves XML transaction requests over HTTP. Every request method goes to doPost, which reads the
 * whole body and pulls the netType and transaction code out of tags. It then checks the xml
 * channel, locks and loads the matching transaction flow, fills its context, executes the flow and
 * writes the formatted reply. Any failure on the way becomes an <error> reply instead. The
 * transaction lock, online count and flow context are released in the finally block before the
 * reply is written.
 */
package com.welbera.cbif.cbi.http;

import com.welbera.cbif.cbi.base.ChannelDescriptor;
import com.welbera.cbif.cbi.base.ChannelManager;
import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectExistException;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.base.SecureField;
import com.welbera.cbif.etp.base.TransactionFailException;
import com.welbera.cbif.etp.base.TransactionFlow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XmlRequestServlet extends CBIRequestServlet {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Routes every HTTP method, not only POST, through doPost, so GET and others run the same
		// transaction path.
		doPost(request, response);
	}
	
	/**
	 * Looks up a key in the xmlTransMap properties.
	 */
	private static String mapProperty(String key)
	{
		// Returns what the configuration holds for the key; doPost treats a null result as no
		// mapping, for example when no Flow_ entry exists.
		return ETPConfigs.getETPConfigs().getPropertyMessage("xmlTransMap", key);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String responseStr = null;
		String netType = null;
		String encoding = null;
		String transFlowName = null;
		Context context = null;
		TransactionFlow transFlow = null;

		boolean isTrans = false;
		// The start time feeds the elapsed time reported in the finally block, and the online
		// count raised here is lowered there on every exit path.
		long start = System.currentTimeMillis();
		monitorHttpServletRequest(request,"XmlRequestServlet");
		ETPConstance.onlineCountPlus();
		try {
			// Reads the body once; all later tag lookups and parsing work on this joined string,
			// since getRequestStr consumes the request reader.
			Object obj = getRequestStr(request);
			String logString = obj.toString();
			// 取得netType
			if(((netType = mapProperty("netType", logString))==null) || "".equals(netType) )
			{
				throw new ETPException("netType not found!");
			}
			// Throws ServletException for an unknown, inactive or non-xml channel; the catch below
			// turns that into an error reply like any other failure.
			isChannelStarted(netType);
			
			
			// 取得transFlowName
			String tranFieldName = mapProperty("tranFieldName");
			// The tag holding the transaction code is itself configured: if tranFieldName maps to
			// txCode and the body holds <txCode>T01</txCode>, tranCode is T01 and the next lookup
			// uses the key Flow_T01.
			String tranCode = mapProperty(tranFieldName, logString);
			transFlowName = mapProperty("Flow_" + tranCode);
			// With no Flow_ mapping the code itself is the flow name, and an empty code is
			// rejected by the next check.
			if (transFlowName == null)
			{
				transFlowName = tranCode;
			}
			if (transFlowName == null || "".equals(transFlowName))
			{
				throw new ETPException("transName not found in requestParams or xmlTransMap.properties!");
			}

			// isTrans becomes true only after the lock is taken, so the finally block unlocks only
			// a flow this request actually locked.
			try {
				ETPConstance.startMonitorObject(request, "transactionLock.");
				ETPConstance.transactionLock(transFlowName);
				isTrans = true;
			} catch (ETPException exc) {
				throw exc;
			}
			ETPConstance.startMonitorObject(request, "processRequest.<<");
			// Fetching the flow and its context is serialized on this servlet instance, so
			// concurrent requests do not make that factory call at the same time.
			synchronized (this)
			{
				transFlow = ETPObjectFactory.getETPObjectFactory().getTransactionFlow(transFlowName);
				if (transFlow == null) {
					throw new ETPException("Faild to get transFlow[" + transFlowName + "]");
				}
				//得到transaction flow 的context 
				context = transFlow.getContext();
			}
			// 取得FormatElement
			FormatElement formatElement = transFlow.getFormatElement("XmlReqFmt");
			// The request format comes from the flow's XmlReqFmt, then from the ReqFmt_<tranCode>
			// configuration entry; any exception in that second lookup is ignored and leaves the
			// format null.
			if (formatElement == null) {
				try {
					String fmtName = mapProperty("ReqFmt_" + tranCode);
					formatElement = ETPObjectFactory.getETPObjectFactory().getFormatElement(fmtName);
				} catch (Exception e) {
				}
			}
			// 如果formatElement为null
			if (formatElement == null) {
				// 从request中取得数据
				KeyedCollection keyedCollection = parseXmlFields(logString);
				// Without a format, each parsed tag is copied into the context. An existing field
				// is overwritten, through setSecureField when it is a SecureField, and an unknown
				// name is added as a new element. A failure on one field is reported to the
				// monitor and the loop goes on.
				for (int i = 0; i < keyedCollection.size(); i++) {
					try {
						DataElement dataElement = null;
						try {
							dataElement = keyedCollection.getElementAt(i);
						} catch (ETPObjectNotFoundException e) {
							ETPConstance.sendMessageToMonitor("->CBI", e,
									ETPConfigs.getETPConfigs().getTID());
						}
						if (dataElement != null)
						{
							try {
								DataElement temp = context.getElementAt(dataElement.getName());
								if (SecureField.class.isInstance(temp)) {
									((SecureField) (Object) temp).setSecureField(dataElement.getValue());
								} else {
									temp.setValue(dataElement.getValue());
								}
							} catch (ETPObjectNotFoundException e) {
								try {
									context.addElement(dataElement);
								} catch (ETPObjectExistException e1) {
								}
							}
						}
					} catch (Exception e) {
						ETPConstance.sendMessageToMonitor("->CBI", e,
								ETPConfigs.getETPConfigs().getTID());
					}
				}
			} else {
				// With a format, the raw body is parsed straight into the context instead of by
				// the generic tag parser.
				formatElement.unformat(logString, context);
			}
	
			try {
				// The charset is chosen after unformatting, from the context's netType value, so
				// it reflects what the request set; any failure falls back to UTF-8.
				encoding = ETPConstance.getCharSet((String)context.getValueAt("netType"), true);
			}
			catch(Exception e) {
				encoding = "UTF-8";
			}
			
			//excute transaction flow
			transFlow.execute(context);
			{
				// A flow can report failure by leaving a TransactionFailException under
				// transException in the context; it is rethrown so the error reply is sent, while
				// a missing entry counts as success.
				TransactionFailException ex = null;
				try{
					ex = (TransactionFailException)context.getValueAt("transException");
				}catch(ETPObjectNotFoundException e) {}
				
				if (ex != null)
				{
					throw ex;
				}
			}
			//响应
			FormatElement respFormatElement = transFlow.getFormatElement("XmlRespFmt");
			// The reply format is found the same way as the request format, but with no generic
			// fallback: without one the request ends in an error reply.
			if (respFormatElement == null) {
				try {
					String fmtName = mapProperty("RespFmt_" + tranCode);
					respFormatElement = ETPObjectFactory.getETPObjectFactory().getFormatElement(fmtName);
				} catch (Exception e) {
				}
			}
			if (respFormatElement == null) {
				throw new ETPException("[XmlRespFmt] is not defined in Transaction or ResourceBundle!");
			}
			String tmpFormattedData = (String) respFormatElement.format(context);
			responseStr = tmpFormattedData;
			ETPConstance.startMonitorObject(request, ">>processRequest end.");

		} catch (Exception exc) {
			// A null exception message becomes the text null through String.valueOf. encoding
			// stays UTF-8 when the failure came before a charset was chosen, for instance in the
			// channel check.
			String errMessage = exc.getMessage();
			if (encoding == null)
			{
				encoding = "UTF-8";
			}
			// escape markup so the message cannot inject into the XML reply
			responseStr = "<error>" + String.valueOf(errMessage).replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;") + "</error>";
		} finally {
			// Runs on success and failure alike. It lowers the online count, unlocks only when the
			// lock was taken, closes the flow context if one was obtained and reports the elapsed
			// milliseconds.
			ETPConstance.onlineCountReduce();
			if (isTrans)
			{
				ETPConstance.startMonitorObject(request, "transactionUnlock.");
				ETPConstance.transactionUnlock(transFlowName);
			}
			if (context != null)
			{
				context.close();
			}
			ETPConstance.endMonitorObject(request, String.valueOf(System.currentTimeMillis() - start));
		}
		//response
		response.setContentType("text/html; charset=" + encoding);
		// The reply is written after the finally block, so the context is already closed here. The
		// content type with its charset is set before getWriter, which is when the container fixes
		// the writer's encoding.
		PrintWriter out = response.getWriter();
		out.println(responseStr);
		out.flush();
		out.close();
	}
	
	
	protected void isChannelStarted(String type) throws ServletException {
		// Fails when the descriptor is missing, its status equals INACTIVE, or its name is not
		// xml, so a netType registered for another channel is rejected.
		ChannelDescriptor desc = ChannelManager.getChannelManager().getChannelDescriptor(type);
		if (desc == null || desc != null && ChannelManager.INACTIVE.equals(desc.getStatus())
				|| !"xml".equals(desc.getName())) {
			throw new ServletException("Channel xml[netType=" + type + "] is invalid!");
		}
	}

	//get datarequest
	public KeyedCollection parseRequestData(HttpServletRequest request) throws Exception {
		// Reads and parses the body with the same tag parser doPost uses when no request format
		// exists.
		String logString = getRequestStr(request).toString();
		return parseXmlFields(logString);
	}

	/**
	 * Scans for opening tags. An opening tag followed by only whitespace before another opening
	 * tag is a wrapper, and its children are parsed instead. For <req><a>1</a><b>2</b></req>,
	 * <req> at i=0 is skipped. At i=5, <a> gives name a and value 1, and i jumps to the > of </a>
	 * at 12. The loop then finds <b> with value 2. A name is the whole text between < and >.
	 */
	private static KeyedCollection parseXmlFields(String logString) throws Exception {
		KeyedCollection kc = new KeyedCollection();
		for (int i = 0; i <= logString.length(); i++) {
			if (logString.startsWith("<", i) && !logString.startsWith("</", i)) {
				int nameEnd = logString.indexOf(">", i);
				//包裹子元素的标签（如根元素）不是字段，继续解析其子元素
				int next = logString.indexOf("<", nameEnd);
				if (next != -1 && !logString.startsWith("</", next) && logString.substring(nameEnd + 1, next).trim().length() == 0)
					continue;
				int valueEnd = logString.indexOf("</", nameEnd);
				int elem = logString.indexOf(">", valueEnd);
				DataElement element = new DataElement();
				String elemName = logString.substring(i + 1, nameEnd);
				element.setName(elemName);
				try {
					element.setValue(logString.substring(nameEnd + 1, valueEnd));
				} catch (Exception e) {
					// If the value range cannot be cut out, the field is still added, with an
					// empty value.
					element.setValue("");
				}
				kc.addElement(element);
				// Jumps to the closing tag's >, so the loop's increment resumes just after this
				// field.
				i = elem;
			}
		}
		return kc;
	}

	public StringBuffer getRequestStr(HttpServletRequest request) throws IOException {
		// Lines are appended without separators, so <a> and 1</a> on two lines become <a>1</a>; a
		// null reader yields an empty buffer.
		StringBuffer str = new StringBuffer();
		BufferedReader reader = request.getReader();
		String strLine;
		while (reader != null && (strLine = reader.readLine()) != null) {
			str.append(strLine);
		}
		return str;
	}
	
	
	private static String mapProperty(String name, String requestParams)
	{
		// Extracts the text between the first <name> and the next </name>: for name netType and
		// body <r><netType>01</netType></r> the result is 01. A body not starting with < gives an
		// empty string. So does any exception, such as a missing closing tag, which is also
		// reported to the monitor.
		String startTag = "<" + name + ">";
		String endTag = "</" + name + ">";

		String result = "";
		try {
			if (requestParams.startsWith("<")) {
				int i = requestParams.indexOf(startTag);
				int start = i + startTag.length();
				int end = requestParams.indexOf(endTag, start);
				
				result = requestParams.substring(start, end);
			}
		} catch (Exception e) {
			ETPConstance.sendMessageToMonitor("->CBI", e, ETPConfigs.getETPConfigs().getTID());
			result = "";
		}

		return result;
	}

}
