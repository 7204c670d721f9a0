/*
 * Holds one HTTP endpoint: a request method that defaults to POST and a target URL, under an id
 * name. instantiatedObject fills it from a DOM element's id, reqMethod and httpURLMsg attributes,
 * and toString writes the same attributes back as a self-closing element named after the parsed
 * tag, so a parsed resource can be written out again.
 */
package com.welbera.cbif.etp.services.http;

import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPInvalidParamException;
import com.welbera.cbif.etp.base.ETPObject;

import org.w3c.dom.Node;

/** 
 * @ClassName: HttpCommResource 
 * @Description: HTTP资源组对象类
 * 
 */
public class HttpCommResource extends ETPObject {

	private static final long serialVersionUID = 1L;
	
	private String reqMethod = "POST";				// 请求方式
	private String httpURLMsg = null;				// 请求地址
	
	public HttpCommResource() {
	}

	public HttpCommResource(String p_name) {
		this.name = p_name;
	}

	/** A copy of a resource for one request to the given URL. */
	public HttpCommResource(String p_name, String p_reqMethod, String p_httpURLMsg) {
		this.name = p_name;
		this.reqMethod = p_reqMethod;
		this.httpURLMsg = p_httpURLMsg;
	}

	public void addElement(ETPObject p_element) throws ETPException {

	}

	/**
	 * The id is required, and an empty one throws ETPInvalidParamException. There is no trim here,
	 * so a whitespace-only id is accepted.
	 */
	public ETPObject instantiatedObject(Node p_node) throws ETPException {
		// toString uses this tag as the element name, so the output keeps the name of the node
		// that was parsed.
		setTagName(p_node.getNodeName());
		String tmpName = getNodeAttributeValue(p_node, "id");
		if (tmpName==null||"".equals(tmpName)){
			throw new ETPInvalidParamException("the HttpCommResource id should not be null!");
		}else
			this.setName(tmpName);
		
		// reqMethod stays "POST" unless the attribute is present and non-empty.
		String tmpReqMethod = getNodeAttributeValue(p_node, "reqMethod");
		if(tmpReqMethod!=null&&!"".equals(tmpReqMethod))
			reqMethod=tmpReqMethod;
		
		// A missing or empty URL is not an error. It falls back to the local default and is
		// reported to the monitor, and parsing still returns this object.
		httpURLMsg=getNodeAttributeValue(p_node, "httpURLMsg");
		if(httpURLMsg==null||"".equals(httpURLMsg)){
			httpURLMsg="http://127.0.0.1";
			ETPConstance.sendMessageToMonitor(new ETPException(
					"get the httpURL Exception",
					"HttpCommResource.instantiatedObject(Node node)",
					"the httpURLMsg can't be null, please redefine it, and set the default httpURLMsg["+httpURLMsg+"]"));
		}
		
		return this;
	}

	public String toString(){
		StringBuffer tmpStr=new StringBuffer("");
		// Each attribute is written only when it is non-null and non-empty. For example, tag
		// "res", id "a1", method "GET" and a null URL give <res id="a1" reqMethod="GET"/> followed
		// by a newline.
		tmpStr.append("<");
		tmpStr.append(this.tagName);
		//拼装id参数
		if(this.getName()!=null&& !"".equals(this.getName())){
			tmpStr.append(" ");
			tmpStr.append("id");
			tmpStr.append("=\"");
			tmpStr.append(this.getName());
			tmpStr.append("\"");
		}
		//拼装reqMethod参数
		if(reqMethod!=null&& !"".equals(reqMethod)){
			tmpStr.append(" ");
			tmpStr.append("reqMethod");
			tmpStr.append("=\"");
			tmpStr.append(reqMethod);
			tmpStr.append("\"");
		}
		//拼装httpURLMsg参数
		if(httpURLMsg!=null&& !"".equals(httpURLMsg)){
			tmpStr.append(" ");
			tmpStr.append("httpURLMsg");
			tmpStr.append("=\"");
			tmpStr.append(httpURLMsg);
			tmpStr.append("\"");
		}
		tmpStr.append("/>\n");
		
		return tmpStr.toString();
	}
	public String getReqMethod() {
		return reqMethod;
	}
	/**
	 * A null or empty value here drops reqMethod from toString output; it does not restore "POST".
	 */
	public void setReqMethod(String reqMethod) {
		this.reqMethod = reqMethod;
	}
	public String getHttpURLMsg() {
		return httpURLMsg;
	}
	public void setHttpURLMsg(String httpURLMsg) {
		this.httpURLMsg = httpURLMsg;
	}

}
