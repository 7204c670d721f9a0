/*
 * Renders WML fragments for JSP pages: postfield elements and POST forms, plus query strings
 * carrying the same required values in a URL. Each helper appends parentContextName and
 * transactionFlowName; the field variants always add the inherited session-id and net-type fields,
 * while the URL variants add them unless pageInclude is set, in which case pageInclude=true is
 * appended instead. The variants without NoPageId also add a pageId. Rendering errors are sent to
 * the monitor and whatever was built so far is returned.
 */
package com.welbera.cbif.cbi.wml;

import com.welbera.cbif.cbi.base.ValidateRequestService;
import com.welbera.cbif.cbi.html.ETPJspContextService;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;

import java.util.StringTokenizer;

public class WmlJspContextService extends ETPJspContextService {

	

	public String getErrorPageWml(String errorPage){
		return "<postfield name=\"errorPage\" value=\"" + errorPage + "\"/>";
	}
	
	public String getFormWml(String url, String formName) {
		if (url == null) {
			return "";
		}
		// Without a query string the form is empty; otherwise the part before "?" becomes the
		// action and each pair becomes a postfield, e.g. "a.do?x=1&y" gives action "a.do" with
		// x="1" and y="".
		int i = url.indexOf("?") ;
		StringBuffer html = new StringBuffer();
		if (i == -1) {
			html.append("<form name=\"");
			html.append(formName);
			html.append("\" method=\"POST\" action=\"");
			html.append(url);
			html.append("\"></form>");
		} else {
			String actionUrl = url.substring(0, i);
			String params = url.substring(i + 1, url
					.length());
			StringTokenizer paramTokens = new StringTokenizer(params, "&");
			html.append("<form name=\"");
			html.append(formName);
			html.append("\" method=\"POST\" action=\"");
			html.append(actionUrl);
			html.append("\">\n");
			while (paramTokens.hasMoreElements()) {
				String param = (String) paramTokens.nextElement();
				i = param.indexOf("=");
				String key = i == -1 ? param : param.substring(0, i);
				String value = i == -1 ? "" : param.substring(i + 1, param.length());
				html.append("<postfield name=\"");
				html.append(key);
				html.append("\" value=\"");
				html.append(value);
				html.append("\"/>\n");
				// A transactionFlowName parameter also pulls in the required hidden fields, with a
				// new pageId and an empty parent context name.
				if(key != null && key.trim().equals("transactionFlowName")){
					//add required fields...
					html.append(this.getRequiredWmlHiddenFields("",value));
				}
			}
			html.append("</form>\n");
		}
		return html.toString();
	}

	public String getRequiredWmlHiddenFields(String parentContextName, String transFlowName){
		StringBuffer html = new StringBuffer();
		try {
			// Fetched before anything is appended, so a failure here leaves the result empty;
			// sessionId is an inherited field.
			String pageId = ValidateRequestService.getInstance()
					.getNextPageId(sessionId);
			html.append(getSessionIdHtmlHiddenField());
			html.append("\n");
			html.append(getNetTypeHtmlHiddenField());
			html.append("\n<postfield name=\"");
			html.append("parentContextName");
			html.append("\" value=\"");
			html.append(parentContextName);
			html.append("\"/>\n<postfield name=\"");
			html.append("transactionFlowName");
			html.append("\" value=\"");
			html.append(transFlowName);
			html.append("\"/>\n<postfield name=\"");
			html.append("pageId");
			html.append("\" value=\"");
			html.append(pageId);
			html.append("\"/>");
		} catch (Exception ex) {
			ETPConstance.sendMessageToMonitor("->WML", "Could not render necessary fields to the JSP. Exception occured: "
									+ ex.getMessage(), ETPConfigs
									.getETPConfigs().getTID());
		}
		return html.toString();
	}
	
	/**
	 * The same fields as getRequiredWmlHiddenFields without pageId, so getNextPageId is not
	 * called.
	 */
	public String getRequiredWmlHiddenFieldsNoPageId(String parentContextName, String transFlowName){
		StringBuffer html = new StringBuffer();
		try {
			html.append(getSessionIdHtmlHiddenField());
			html.append("\n");
			html.append(getNetTypeHtmlHiddenField());
			html.append("\n<postfield name=\"");
			html.append("parentContextName");
			html.append("\" value=\"");
			html.append(parentContextName);
			html.append("\"/>\n<postfield name=\"");
			html.append("transactionFlowName");
			html.append("\" value=\"");
			html.append(transFlowName);
			html.append("\"/>");
		} catch (Exception ex) {
			ETPConstance.sendMessageToMonitor("->WML", "Could not render necessary fields to the JSP. Exception occured: "
									+ ex.getMessage(), ETPConfigs
									.getETPConfigs().getTID());
		}
		return html.toString();
	}
	
	public String getRequiredWmlParams(String parentContextName, String transFlowName){
		// pageInclude defaults to false, so the session and net-type parameters are included.
		return getRequiredWmlParams(parentContextName, transFlowName, false);
	}
	
	/**
	 * E.g. ("p", "f", false) gives "parentContextName=p&transactionFlowName=f&pageId=" plus the
	 * page id, then the session and net-type parameters.
	 */
	public String getRequiredWmlParams(String parentContextName, String transFlowName, boolean pageInclude){
		StringBuffer html = new StringBuffer();
		try {
			html.append("parentContextName");
			html.append("=");
			html.append(parentContextName);
			html.append("&");
			html.append("transactionFlowName");
			html.append("=");
			html.append(transFlowName);
			html.append("&");
			html.append("pageId");
			html.append("=");
			// Unlike the hidden-field variant, this uses the inherited getPageId rather than a
			// fresh getNextPageId call.
			html.append(this.getPageId());
			if(!pageInclude){
				html.append("&");
				html.append(getSessionIdParam());
				html.append("&");
				html.append(getNettypeParam());
			}else{
				html.append("&");
				html.append("pageInclude");
				html.append("=");
				// Appends the boolean's text, so this branch always yields pageInclude=true.
				html.append(pageInclude);
			}
		} catch (Exception ex) {
			ETPConstance.sendMessageToMonitor("->WML", "Could not render necessary fields to the JSP. Exception occured: "
									+ ex.getMessage(), ETPConfigs.getETPConfigs().getTID());
		}
		return html.toString();
	}

	public String getRequiredWmlParamsNoPageId(String parentContextName, String transFlowName){
		// pageInclude defaults to false.
		return getRequiredWmlParamsNoPageId(parentContextName, transFlowName, false);
	}
	
	public String getRequiredWmlParamsNoPageId(String parentContextName, String transFlowName, boolean pageInclude){
		StringBuffer html = new StringBuffer();
		try {
			html.append("parentContextName");
			html.append("=");
			html.append(parentContextName);
			html.append("&");
			html.append("transactionFlowName");
			html.append("=");
			html.append(transFlowName);
			// E.g. ("p", "f", true) gives
			// "parentContextName=p&transactionFlowName=f&pageInclude=true" with no session or
			// net-type parameters.
			if(!pageInclude){
				html.append("&");
				html.append(getSessionIdParam());
				html.append("&");
				html.append(getNettypeParam());
			}else{
				html.append("&");
				html.append("pageInclude");
				html.append("=");
				html.append(pageInclude);
			}
		} catch (Exception ex) {
			ETPConstance.sendMessageToMonitor("->WML", "Could not render necessary fields to the JSP. Exception occured: "
									+ ex.getMessage(), ETPConfigs.getETPConfigs().getTID());
		}
		return html.toString();
	}
	
}
