/*
 * Writes a message looked up by propertyName and key after placeholders in both are resolved
 * against the context for scope. The property "errorCode" reads from the error-code message
 * resource, any other property goes to getPropertyMessage, and a missing message prints nothing.
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.TransactionFailException;
import com.welbera.cbif.util.ContextUtil;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class ETranslationTag extends ETPBaseTag{

	private static final long serialVersionUID = 1L;
	
	private String propertyName;
	private String key;
	private String scope;
	
	public int doStartTag() throws JspException {
		initTransCtx();
		// Without a context or either attribute the body is skipped; doEndTag still runs and
		// writes the message or its notice.
		if(transCtx==null || StringUtil.isNullorEmpty(propertyName) || StringUtil.isNullorEmpty(key)){
			return SKIP_BODY;
		}
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		try {
			// The message is written before the check, so a missing attribute still shows its
			// notice before the page stops.
			pageContext.getOut().write(this.buildMessage());
		} catch (IOException e) {
		}
		if(StringUtil.isNullorEmpty(propertyName) || StringUtil.isNullorEmpty(key)){
			return SKIP_PAGE;
		}
		return EVAL_PAGE;
	}
	
	private String buildMessage(){
		try {
			// The resolved values overwrite the fields, so the check in doEndTag sees them after
			// resolution.
			this.propertyName = ContextUtil.instantParmas(transCtx, scope, propertyName);
			this.key = ContextUtil.instantParmas(transCtx, scope, key);
		} catch (TransactionFailException e) {
			return "<span><font color=\"red\">"+e.getMessage()+"</font></span>";
		}
		if(StringUtil.isNullorEmpty(propertyName) || StringUtil.isNullorEmpty(key)){
			return "<span><font color=\"red\">"+
						"the value of ETranslationTag's attribute[" 
						+ (StringUtil.isNullorEmpty(propertyName)? "propertyName":"key")
						+ "] can't be null, please define it!" 
					   + "</font></span>";
		}
		
		String msg;
		
		// The key is trimmed before lookup, so " a " finds the entry for "a".
		if("errorCode".equals(propertyName))
			msg = ETPConfigs.getETPConfigs().getErrorCodeMessageResource().getMessage(key.trim());
		else
			msg =  ETPConfigs.getETPConfigs().getPropertyMessage(propertyName, key.trim());
		return msg==null?"":msg;
	}

	public String getPropertyName() {
		return propertyName;
	}
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getScope() {
		return scope;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}
}
