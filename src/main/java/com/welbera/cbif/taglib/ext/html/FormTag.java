/*
 * A JSP tag that wraps its body in an HTML form posting to one of several servlets, with hidden
 * fields for session id, net type, transaction flow name, an optional token and an optional
 * transition/state pair. doStartTag finds the ETPJspContextService under the scoped attribute
 * "jspCtxSer", or creates one, and initializes it from the request before anything is written. If
 * the session id is empty, it forwards to the sign-off servlet instead of rendering. The form's
 * onsubmit calls a "<name>_submit()" function that only doEndTag writes. That function is built
 * from the page attributes "ext_input_valid" and "ext_grid_valid", which nested tags must set
 * before the end tag; doEndTag removes both afterwards.
 */
package com.welbera.cbif.taglib.ext.html;

import com.welbera.cbif.cbi.html.ETPJspContextService;
import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.TagSupport;

public class FormTag extends TagSupport {
    private static final long serialVersionUID = 9136920237861024122L;
    /**
     * The default of 1 makes actionHtml choose the CBIRequestServlet path.
     */
    private int actionType = 1;
    private String id;
    private String name;
    private String method;
    private String style;
	private String sessionId;
	/**
	 * Defaults to "0", so the netType hidden field is written unless the attribute is set empty.
	 */
	private String netType = "0";
	private String transactionFlowName;
	/**
	 * When true, doStartTag asks the context service for a token hidden field; the constructor
	 * sets it to false.
	 */
	private Boolean token;
	private String nextTransitionName;
	private String stateName;
    private ETPJspContextService jspContextService;
	
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public String getTransactionFlowName() {
		return transactionFlowName;
	}

	public void setTransactionFlowName(String transactionFlowName) {
		this.transactionFlowName = transactionFlowName;
	}
	
	public Boolean getToken() {
		return token;
	}

	public void setToken(Boolean token) {
		this.token = token;
	}

	public String getNextTransitionName() {
		return nextTransitionName;
	}

	public void setNextTransitionName(String nextTransitionName) {
		this.nextTransitionName = nextTransitionName;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	/**
	 * The method defaults to post; a JSP attribute can override it through setMethod.
	 */
	public FormTag() {
		method = "post";
		token = false;
	}

	/**
	 * findAttribute searches the page, request, session and application scopes in turn; a missing
	 * attribute gives null, and a failed cast is caught and also gives null.
	 */
	public Context getTransFlowCtx() {
		try {
			Context ctx = (Context) pageContext.findAttribute("transFlowCtx");
			return ctx;
		} catch (Exception e) {
			return null;
		}
	}
    
    public void initTransCtx(){
    	this.getTransFlowCtx();
    }
    
    /**
     * Maps codes 1 to 5 to servlet paths relative to the application path, so type 5 gives appPath
     * + "servlet/CBIFileUploadServlet"; any other code gives "", leaving the form action as the
     * bare application path.
     */
    public String actionHtml(int type){
    	
    	if(type == 1){
    		return "servlet/CBIRequestServlet";
    	} else if(type == 2){
    		return "servlet/CBILogonRequestServlet";
    	} else if(type == 3){
    		return "servlet/HtmlSignOffServlet";
    	} else if(type == 4){
    		return "servlet/CBINoSessionRequestServlet";
    	} else if(type == 5){
    		return "servlet/CBIFileUploadServlet";
    	}
    	
    	return "";
    }
    
    /**
     * Returns "" when either the name or the value is null or empty, so unset attributes add no
     * field; for example ("netType","0") gives a newline, then an input of type hidden named
     * netType with value "0", then a newline.
     */
    public String htmlHiddenStr(String field,String fieldValue){
    	
    	if(StringUtil.isNullorEmpty(fieldValue) || StringUtil.isNullorEmpty(field)){
    		return "";
    	}
    	
    	StringBuffer strBuf = new StringBuffer();
    	strBuf.append("\n");
    	strBuf.append("<input type=\"hidden\" name=\""+field+"\" ");
    	strBuf.append(" value=\""+fieldValue+"\">\n");
    	
    	return strBuf.toString();
    }
    
    public int doStartTag() throws JspException {
    	
    	this.initTransCtx();
    	// The service may be shared through any scope; one is created only when no scope holds it.
    	jspContextService = (ETPJspContextService)pageContext.findAttribute("jspCtxSer");
    	
    	try{
        	if(jspContextService == null){
        		jspContextService =  new ETPJspContextService();
        	}
    		// If creation or initialization fails, a red error marker is written and SKIP_BODY
    		// returned, so neither the form opening nor its body is output.
    		jspContextService.initialize((HttpServletRequest) pageContext.getRequest());
    	}catch(Exception e){
        	try {
				pageContext.getOut().write("<font color=\"red\">error!</font>");
			} catch (IOException e1) {
			}
        	return SKIP_BODY;
    	}
    	
    	String appPath = ETPConstance.getAppFullWebPath((HttpServletRequest) pageContext.getRequest()); 	
		setSessionId(jspContextService.getSessionId());
		
		// An empty session id forwards to the sign-off servlet. A failed forward raises a
		// JspException; after a successful forward the rest of the page is skipped.
		if(StringUtil.isNullorEmpty(this.getSessionId())){
    		try {
    			RequestDispatcher rd = pageContext.getRequest().getRequestDispatcher(appPath + "servlet/HtmlSignOffServlet");
    			rd.forward(pageContext.getRequest(), pageContext.getResponse());
			} catch (Exception e) {
				throw new JspException(e);
			}
			throw new SkipPageException();
		}
				
		// The token stays "" unless token is true, and htmlHiddenStr then drops the token field
		// entirely.
		String tokenValue = "";
		
		if(token){
			tokenValue = jspContextService.getTokenHtmlHiddenField();
		}
		
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("<form");
		strBuf.append(" id=\""+this.getId()+"\"");
		strBuf.append(" name=\""+this.getName()+"\"");
		strBuf.append(" action=\""+appPath + actionHtml(this.actionType)+"\"");
		strBuf.append(" method=\""+this.getMethod()+"\"");
		strBuf.append(" style=\""+this.getStyle()+"\"");
		// The handler name is built from the name attribute and must match the function that
		// doEndTag defines from the same field.
		strBuf.append(" onsubmit=\"javascript:return "+this.getName()+"_submit();\" >");
		
		strBuf.append(htmlHiddenStr("sessionId", this.getSessionId()));
		strBuf.append(htmlHiddenStr("netType", this.getNetType()));
		strBuf.append(htmlHiddenStr("transactionFlowName", this.getTransactionFlowName()));
		strBuf.append(htmlHiddenStr("token", tokenValue));
		
		// Both values are needed; if either is empty, neither field is written.
		if(!StringUtil.isNullorEmpty(this.getNextTransitionName()) &&
				!StringUtil.isNullorEmpty(this.getStateName())){
			strBuf.append(htmlHiddenStr("nextTransitionName", this.getNextTransitionName()));
			strBuf.append(htmlHiddenStr("stateName", this.getStateName()));
		}
		
		ExtUnit extUnit = new ExtUnit(pageContext, pageContext.getOut());
		extUnit.writeHTML(strBuf.toString());
		// The body is evaluated straight into the same output, so nested tags' markup lands
		// between the form opening and the closing that doEndTag writes.
		return EVAL_BODY_INCLUDE;
    }
    
	public int doEndTag() throws JspException {
		// A missing id, name or transactionFlowName only prints a message into the page, and
		// processing continues; SKIP_PAGE is returned only when writing that message fails.
		if (StringUtil.isNullorEmpty(getId())){
			try {
				pageContext.getOut().write("form ext tag:id is null");
			} catch (IOException e) {
				return SKIP_PAGE;
			}
		}
		
		if (StringUtil.isNullorEmpty(getName())){
			try {
				pageContext.getOut().write("form ext tag:name is null");
			} catch (IOException e) {
				return SKIP_PAGE;
			}
		}
		
		if (StringUtil.isNullorEmpty(getTransactionFlowName())){
			try {
				pageContext.getOut().write("form ext tag:transactionFlowName is null");
			} catch (IOException e) {
				return SKIP_PAGE;
			}
		}
		

		FormatCode formatCode = new FormatCode();
		formatCode.add("</form>");
		
		formatCode.add("<script>");
		formatCode.add("  function " + name + "_submit() {");
		String executeBody = "";
		
		//取得自定义属性
		String ext_input_valid = "";
		String ext_grid_valid = "";
		ext_input_valid = (String)this.pageContext.getAttribute("ext_input_valid");
		ext_grid_valid = (String)this.pageContext.getAttribute("ext_grid_valid");
		// With no validation expressions collected, the submit function simply returns true.
		if((ext_input_valid == null) && (ext_grid_valid == null)){
			executeBody = "return true;";
		}else{
			//去掉字符串前面的 && or || 
			if(ext_input_valid != null){
				// Cuts the first three characters and trims, so "&& checkA() && checkB()" becomes
				// "checkA() && checkB()".
				ext_input_valid = ext_input_valid.substring(3, ext_input_valid.length()).trim();
			}else{
				ext_input_valid = "";
			}
			if(ext_grid_valid != null){
				ext_grid_valid = ext_grid_valid.substring(3, ext_grid_valid.length()).trim();
			}else{
				ext_grid_valid = "";
			}
			
		   	StringBuffer strBuf = new StringBuffer();
		   	
		   	if(!StringUtil.isNullorEmpty(ext_input_valid)){
				// Each input check is first emitted as its own statement, so "checkA() &&
				// checkB()" becomes "checkA();" then "checkB()" on separate lines, and every check
				// runs before the combined if tests them again.
				strBuf.append("      " + BeanUnit.replaceStr(ext_input_valid, "&&", ";\n     ") + "\n");
				strBuf.append("      if ((" + ext_input_valid + ")");
				if (BeanUnit.isNotEmpty(ext_grid_valid)) strBuf.append(" && (" + ext_grid_valid + ")");
		   	}else{
		   		// With only grid expressions, the condition is the grid expression alone.
		   		strBuf.append("      if (");
		   		if (BeanUnit.isNotEmpty(ext_grid_valid)) strBuf.append(ext_grid_valid);
		   	}
			
		   	strBuf.append(") {" + "\n");
			strBuf.append("        return true;" + "\n");
			strBuf.append("      } else {" + "\n");
			strBuf.append("        return false;" + "\n");
			strBuf.append("      }");
			executeBody = strBuf.toString();
		}
		
		formatCode.add(executeBody);
		
		formatCode.add("  }");
		formatCode.add("</script>");
		
		ExtUnit extUnit = new ExtUnit(pageContext, pageContext.getOut());
		extUnit.writeHTML(formatCode.toString());
		
		// Clearing the collected expressions stops a later form on the same page from inheriting
		// this form's validation.
		pageContext.removeAttribute("ext_input_valid");
		pageContext.removeAttribute("ext_grid_valid");
		
		return EVAL_PAGE;
	}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

	
	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
}
