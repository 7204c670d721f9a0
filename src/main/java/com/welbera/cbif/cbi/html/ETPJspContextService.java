package com.welbera.cbif.cbi.html;

import com.welbera.cbif.cbi.base.ValidateRequestService;
import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectExistException;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.TransactionFailException;
import com.welbera.cbif.etp.base.international.MessageResources;
import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;
import com.welbera.cbif.etp.session.CBISessData;
import com.welbera.cbif.etp.session.CBISessMgr;
import com.welbera.cbif.util.convert.CurrencyConvertor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ETPJspContextService {
	// the HttpServletRequest object associated with this JSP
	protected HttpServletRequest httpServletRequest = null;

	// the HttpServletResponse object associated with this JSP
	protected HttpServletResponse httpServletResponse = null;

	// the session context associated with this JSP
	protected Context sessionContext = null;

	// indicates that <code>sessionContext</code> was retrieved from 
	//   HttpSession, wouldn't be used in this case
	protected boolean isContextFromHttpSession = false;

	// the transaction flow context associated with this JSP
	protected Context transFlowContext = null;

	// the HttpSessionID associated this JSP
	protected java.lang.String sessionId = null;

	// this is to indicate that what kind of client send the request
	//    it can be wap, icpc, applet, etc......
	protected java.lang.String netType = null;

	// the exception held after transaction processing, it should be
	// accessed by all JSP page 
	protected com.welbera.cbif.etp.base.ETPException etpException = null;

	// the errors that occured during client side JSP processing
	protected ArrayList errsJsp = null;

	// the errors that occured during cross validation job
	protected String[] errsXVal = null;

	// absolute URI (the full path) for the web application, this may be 
	// used for accessing the gif file which may be residing in the image folder
	protected java.lang.String webApplURI = null; // looks like 'http://localhost:9080/app'

	// relative URI path includes only the sub-tree (into the image 
	//    sub-tree) of the webapplication, this may be used for accessing the
	// JSP pages
	protected java.lang.String baseWebApplURIPath = null;

	// the full real path of the JSP files
	protected java.lang.String jspBasePath = null; // looks like '/Jsp/Html/'

	// the extra path information put into URL to create differentiation
	// among series of JSP pages
	protected java.lang.String extraPathInfo = null;

	protected java.lang.String webAppPath = null;

	public ETPJspContextService() {
		super();
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * get network type.
	 */
	public String getNetType() {
		return netType;
	}

	public void setNetType(String nettype) {
		netType = nettype;
	}

	public String getSessionIdHtmlHiddenField() {
		if (sessionId == null)
			return "";
		return "\n<input type=\"hidden\" name=\"sessionId\" value=\"" + escapeHtmlAttr(sessionId) + "\">";
	}

	/**
	 * @param url
	 * @return
	 */
	public String getFullJspUrl(String url){
		
		String str1 = getSessionIdParam();
		if(url.indexOf("?") == -1)
		
			return encodeUrl(url+"?"+str1+"&"+getNettypeParam());
		else
			
			return encodeUrl(url+"&"+str1+"&"+getNettypeParam());
	}
	
	public String getEncodeFullJspUrl(String url){

		String str = getSessionIdParam();
		if(url.indexOf("?") == -1)
		
			return encodeJspUrl(url+"?"+str+"&"+getNettypeParam());
		else
			
			return encodeJspUrl(url+"&"+str+"&"+getNettypeParam());
	}
	public String getNetTypeHtmlHiddenField() {
		if (netType == null)
			return "";
		return "\n<input type=\"hidden\" name=\"netType\" value=\"" + escapeHtmlAttr(netType) + "\">";
	}

	public String getTokenHtmlHiddenField() {
		java.lang.String token = getStringValue("tokenBak", true);
		if (token == null)
			return "";
		return "\n<input type=\"hidden\" name=\"token\" value=\"" + escapeHtmlAttr(token) + "\">";
	}

	/**
	 * escapes the characters that would break out of a quoted HTML attribute value
	 */
	private static String escapeHtmlAttr(String value) {
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * get sessionID parameter
	 */
	public java.lang.String getSessionIdParam() {
		return "sessionId=" + sessionId;
	}

	/**
	 * get transaction flow parameter
	 */
	public java.lang.String getTransFlowParam(java.lang.String transFlowId) {
		if (transFlowId == null)
			transFlowId = "";
		return "transactionFlowName=" + transFlowId;
	}

	/**
	 * get network type parameter
	 */
	public java.lang.String getNettypeParam() {
		return "netType=" + netType;
	}

	/**
	 * get token parameter
	 */
	public java.lang.String getTokenParam() {
		return "token=" + getStringValue("tokenBak", true);
	}

	/**
	 * 取得下一个页面标识
	 * @return
	 */
	public String getPageId(){
		return ValidateRequestService.getInstance().getNextPageId(getSessionId());
	}
	
	/**
	 * appends common HTML Fields to the JSP output page:  sessionId, netType
	 * @return java.lang.String
	 */
	public java.lang.String getRequiredHtmlHiddenFields() {
		return getRequiredHtmlHiddenFields("", null);
	}

	public java.lang.String getRequiredHtmlHiddenFieldsNoPageId() {
		return getRequiredHtmlHiddenFieldsNoPageId("", null);
	}
	
	/**
	 * appends common HTML Fields to the JSP output page:  sessionId, netType
	 * @return java.lang.String
	 */
	public java.lang.String getRequiredHtmlHiddenFields(java.lang.String contextName, java.lang.String transFlowId) {
		StringBuffer strbuf = new StringBuffer();
		try {
			String pageId = ValidateRequestService.getInstance().getNextPageId(this.sessionId);
			strbuf.append(getSessionIdHtmlHiddenField());
			strbuf.append("\n");
			strbuf.append(getNetTypeHtmlHiddenField());
			//传递parentContextName
			strbuf.append("\n<input type=\"hidden\" name=\"");
			strbuf.append("parentContextName");
			strbuf.append("\" value=\"");
			strbuf.append(escapeHtmlAttr(String.valueOf(contextName)));
			strbuf.append("\">\n<input type=\"hidden\" name=\"");
			strbuf.append("transactionFlowName");
			strbuf.append("\" value=\"");
			strbuf.append(escapeHtmlAttr(String.valueOf(transFlowId)));
			strbuf.append("\">\n<input type=\"hidden\" name=\"");
			strbuf.append("pageId");
			strbuf.append("\" value=\"");
			strbuf.append(escapeHtmlAttr(String.valueOf(pageId)));
			strbuf.append("\">\n");
		} catch (Exception e) {
			ETPConstance.sendMessageToMonitor("->HTML", "Could not render necessary fields to the JSP. Exception occured: " + e.getMessage(), com.welbera.cbif.etp.base.ETPConfigs.getETPConfigs().getTID());
		}
		return strbuf.toString();
	}

	public java.lang.String getRequiredHtmlHiddenFieldsNoPageId(java.lang.String contextName, java.lang.String transFlowId) {
		StringBuffer strbuf = new StringBuffer();
		try {
			strbuf.append(getSessionIdHtmlHiddenField());
			strbuf.append("\n");
			strbuf.append(getNetTypeHtmlHiddenField());
			//传递parentContextName
			strbuf.append("\n<input type=\"hidden\" name=\"");
			strbuf.append("parentContextName");
			strbuf.append("\" value=\"");
			strbuf.append(escapeHtmlAttr(String.valueOf(contextName)));
			strbuf.append("\">\n<input type=\"hidden\" name=\"");
			strbuf.append("transactionFlowName");
			strbuf.append("\" value=\"");
			strbuf.append(escapeHtmlAttr(String.valueOf(transFlowId)));
			strbuf.append("\">");
		} catch (Exception e) {
			ETPConstance.sendMessageToMonitor("->HTML", "Could not render necessary fields to the JSP. Exception occured: " + e.getMessage(), com.welbera.cbif.etp.base.ETPConfigs.getETPConfigs().getTID());
		}
		return strbuf.toString();
	}
	
	/**
	 * appends common HTML params to the JSP output page:  sessionId, netType
	 * @return java.lang.String
	 */
	public java.lang.String getRequiredHtmlParams(java.lang.String contextName, java.lang.String transFlowId) {
		return getRequiredHtmlParams(contextName, transFlowId, false);
	}
	
	/**
	 * appends common HTML Fields to the JSP output page:  parentContextName,transFlowId
	 * @return java.lang.String
	 */
	public java.lang.String getRequiredHtmlParamsNoPageId(java.lang.String contextName, java.lang.String transFlowId) {
		return getRequiredHtmlParamsNoPageId(contextName,transFlowId,false);
	}
	
	public java.lang.String getRequiredHtmlParams(java.lang.String contextName, java.lang.String transFlowId,boolean pageInclude) {
		StringBuffer strbuf = new StringBuffer();
		try {
			
			//传递parentContextName
			strbuf.append("parentContextName");
			strbuf.append("=");
			strbuf.append(contextName);
			strbuf.append("&");
			strbuf.append("transactionFlowName");
			strbuf.append("=");
			strbuf.append(transFlowId);
			strbuf.append("&");
			strbuf.append("pageId");
			strbuf.append("=");
			strbuf.append(getPageId());
			if(!pageInclude){
				strbuf.append("&");
				strbuf.append(getSessionIdParam());
				strbuf.append("&");
				strbuf.append(getNettypeParam());
			}else{
				strbuf.append("&");
				strbuf.append("pageInclude");
				strbuf.append("=");
				strbuf.append(pageInclude);
			}
		
		} catch (Exception e) {
			ETPConstance.sendMessageToMonitor("->HTML", "Could not render necessary fields to the JSP. Exception occured: " + e.getMessage(), com.welbera.cbif.etp.base.ETPConfigs.getETPConfigs().getTID());
		}
		return strbuf.toString();
	}
	public java.lang.String getRequiredHtmlParamsNoPageId(java.lang.String contextName, java.lang.String transFlowId,boolean pageInclude) {
		StringBuffer strbuf = new StringBuffer();
		try {
			
			//传递parentContextName
			strbuf.append("parentContextName");
			strbuf.append("=");
			strbuf.append(contextName);
			strbuf.append("&");
			strbuf.append("transactionFlowName");
			strbuf.append("=");
			strbuf.append(transFlowId);
			if(!pageInclude){
				strbuf.append("&");
				strbuf.append(getSessionIdParam());
				strbuf.append("&");
				strbuf.append(getNettypeParam());
			}else{
				strbuf.append("&");
				strbuf.append("pageInclude");
				strbuf.append("=");
				strbuf.append(pageInclude);
			}
			
		} catch (Exception e) {
			ETPConstance.sendMessageToMonitor("->HTML", "Could not render necessary fields to the JSP. Exception occured: " + e.getMessage(), com.welbera.cbif.etp.base.ETPConfigs.getETPConfigs().getTID());
		}
		return strbuf.toString();
	}

	/**
	 * appends the differential parameters needed for a transaction flow request
	 * @return java.lang.String
	 */
	public java.lang.String getTransactionFlowHtmlURL(java.lang.String transFlowName, java.lang.String stateName, java.lang.String nextTransitionName) {
		StringBuffer strbuf = new StringBuffer();
		try {
			strbuf.append(getAppFullWebPath());
			strbuf.append(getRequestServletUrl());
			
			strbuf.append("?");
			strbuf.append("transactionFlowName");
			strbuf.append("=");
			strbuf.append(transFlowName);
			if (stateName!=null && !"".equals(stateName)) {
				strbuf.append("&");
				strbuf.append("stateName");
				strbuf.append("=");
				strbuf.append(stateName);				
			}
			if (nextTransitionName!=null && !"".equals(nextTransitionName)) {
				strbuf.append("&");
				strbuf.append("nextTransitionName");
				strbuf.append("=");
				strbuf.append(nextTransitionName);				
			}
			strbuf.append("&");
			strbuf.append(getSessionIdParam());
			strbuf.append("&");
			strbuf.append(getNettypeParam());

		} catch (Exception e) {
			ETPConstance.sendMessageToMonitor("->HTML", "Could not render necessary fields to the JSP. Exception occured: " + e.getMessage(), com.welbera.cbif.etp.base.ETPConfigs.getETPConfigs().getTID());
		}
		return strbuf.toString();
	}

	/**
	 * appends the differential parameters needed for a transaction flow request
	 * @return java.lang.String
	 */
	public java.lang.String getTransactionFlowHtmlURL(java.lang.String transFlowName) {
		return getTransactionFlowHtmlURL(transFlowName,null,null);
	}

	/**
	 * @param req javax.servlet.http.HttpServletRequest
	 */
	protected void setWebAttributes(javax.servlet.http.HttpServletRequest req) {
		// getting '..../registerBean/register.jsp'
		java.lang.String reqURI = req.getRequestURI();

		// getting 'localhost' etc..
		java.lang.String reqSName = req.getServerName();

		// getting '9080' etc..
		int reqPort = req.getServerPort();

		// getting '/'
		java.lang.String reqCPath = req.getContextPath();

		Integer intPort = new Integer(reqPort);
		this.webApplURI = "http://" + reqSName + ":" + intPort.toString() + reqCPath;
		// now, 'this.webApplURI' becomes 'http://localhost:9080/'

		this.baseWebApplURIPath = reqURI.substring(0, reqURI.lastIndexOf("/"));
		// now, 'this.baseWebApplURIPath' becomes '..../registerBean'
	}
	
	/**
	 * returns the context path of the web application followed by '/'
	 *
	 * @return java.lang.String
	 */
	public java.lang.String getWebAppPath() {
		return webAppPath;
	}

	/**
	 * and this is a required method of each JSP presentation model, this method
	 * helps the JSP to get all the required field from session and query 
	 * transaction.
	 *
	 * @param req javax.servlet.http.HttpServletRequest
	 */
	public void initialize(javax.servlet.http.HttpServletRequest req) throws ETPException {
		this.setWebAttributes(req);
		initialize(req, null);
	}

	/**
	 * and this is a required method of each JSP presentation model, this 
	 * method helps the JSP to get all the required field from session and 
	 * query transaction.<BR>
	 *
	 * @param req javax.servlet.http.HttpServletRequest
	 */

	public void initialize(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp) throws ETPException {

		this.httpServletRequest = req;
		this.httpServletResponse = resp;

		webAppPath = req.getContextPath() + "/";

		// get current transaction flow context and session context
		setTransactionFlowAndSessionContext(this.httpServletRequest);

		// check if etpContext contains an etpException, if so, 'stack fold'for it
		Exception etpException = (Exception) this.httpServletRequest.getAttribute("exception");
		if (ETPException.class.isInstance(etpException)) {
			setEtpException((ETPException) etpException);
		} else if (TransactionFailException.class.isInstance(etpException)) {
			TransactionFailException tfe = new TransactionFailException("ETP_SYS_001", "", etpException.toString(), ETPConstance.getExceptionStackMsg(null));
			if (getSessionContext().getValueAt("transException") == null) {
				getSessionContext().setValueAt("transException", tfe);
			}
			setEtpException(null); //returning this etpException to \"null\" 
		}
	}
	
	/**
	 * sets the transaction flow context from the request attribute "transFlowCtx".
	 *
	 * @param req javax.servlet.http.HttpServletRequest
	 */
	public void setTransContext(HttpServletRequest req) {
		this.transFlowContext = (Context) req.getAttribute("transFlowCtx");

	}

	/**
	 * this is the required method of each JSP presentation model, this method
	 * helps the JSPService to clean up all the variables being created in JSP
	 * 
	 */
	public void end() {
		try {
			if (this.isContextFromHttpSession) {
				if (this.sessionContext != null) {
					this.sessionContext.unchain();
				}
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * this method helps this JSP to setup thing and retrieve certain info from 
	 * Servlet side HttpRequest and HttpSession.
	 *
	 * @param req javax.servlet.http.HttpServletRequest
	 */
	protected void setTransactionFlowAndSessionContext(HttpServletRequest req) throws ETPException {
		// get the transaction flow context which is associating with this JSP
		this.transFlowContext = (Context) req.getAttribute("transFlowCtx");
		boolean releaseAllReference = false;

		if (this.transFlowContext != null) {
			this.sessionId = this.transFlowContext.getSessionId();
			try {
				this.netType = (String) this.transFlowContext.getValueAt("netType");
			} catch (Exception e) {
				this.netType = req.getParameter("netType");
			}
		} else {
			this.sessionId = req.getParameter("sessionId");
			this.netType = req.getParameter("netType");
			// if sessionid is null, then get sessionId from the Request Object.
			// Associating with the problem of passing hashtable from the 
			// servlet to the JSP page, this has to be done....
			if (this.sessionId == null) {
				this.sessionId = (String) req.getAttribute("sessionId");
			}
			if (this.netType == null) {
				this.netType = (String) req.getAttribute("netType");
			}
			if (this.sessionId == null) {
				HttpSession sess = req.getSession(false);
				if (sess != null) {
					this.sessionId = sess.getId();
				}
			}
			releaseAllReference = true;
		}
		if (this.sessionId == null) {
			throw new ETPException("用户未登陆！");
		}
		CBISessMgr sessMgr = CBISessMgr.getInstance();
		CBISessData sessData = sessMgr.getSessDataBySessionId(this.sessionId);
		
		if ((sessData == null) && !CBISessMgr.isSessAffinity(this.sessionId, this.netType)) {
				// used when cookies want to used as session persistence
				if (CBISessMgr.usingCookies(this.sessionId, this.netType)) {
					HttpSession sess = req.getSession(true);
					if (sess.isNew())
						throw new ETPException("the session doesn't exist or has expirated!");
					else {
						// should release the pre-established session data
						if (CBISessMgr.getInstance().getSessDataBySessionId(this.sessionId) != null) {
							CBISessMgr.getInstance().releaseSession(this.sessionId);
						}
						// create a new session entry in the memory
						createSessionEntry(sess);
					}
				} else if (CBISessMgr.isSessPersis(this.sessionId, this.netType)) {
					CBISessMgr.getInstance().reEstablishSession(this.sessionId);
					addRequiredDataToSessionCtx(this.sessionId, req);
				}
		}	
		sessMgr.checkSession(sessData);
		this.sessionContext =  sessMgr.getContextBySessionId(this.sessionId);
		if (this.sessionContext==null) {
			throw new ETPException("用户会话超时！");
		}
		if (this.netType==null || "".equals(this.netType)) {
			this.netType = (String) this.sessionContext.getValueAt("netType");
		}
		if (this.netType == null)
			this.netType = "";

		// update the timestamp
		if (releaseAllReference && (sessData != null))
			sessData.setTimeStamp(new Long(System.currentTimeMillis()));

		this.jspBasePath = (String) this.sessionContext.getValueAt("jspBasePath");
		this.extraPathInfo = (String) this.sessionContext.getValueAt("extraPathInfo");
	}
	/**
	 * to create an entry -- HTTPSESSION data -- into memory
	 *  to let system keep concurrency, session, and transaction contexts.
	 *
	 * @param sess javax.servlet.http.HttpSession
	 */
	protected void createSessionEntry(javax.servlet.http.HttpSession sess) throws ETPException {
		Context etpContext = (Context) sess.getAttribute("etp_context");
		if (etpContext == null)
			throw new ETPException("Session was expired or not established!");
		else {
			Long timestamp = (Long) sess.getAttribute("etp_timeStamp");
			String TID = (String) sess.getAttribute("etp_TID");
			boolean isExpired = ((Boolean) sess.getAttribute("etp_expired")).booleanValue();
			String sessType = (String) sess.getAttribute("etp_Type");
			CBISessData sessData = new CBISessData(sess.getId(), sessType, timestamp, TID, etpContext, sess);
			sessData.setExpired(isExpired);
			CBISessMgr.getInstance().createSession(sessData);
		}
	}
	
	protected void addRequiredDataToSessionCtx(java.lang.String sessId, javax.servlet.http.HttpServletRequest req) {
		try {
			Context sessCtx = CBISessMgr.getInstance().getContextBySessionId(sessId);
			addFieldToContext(sessCtx, "sessionId", sessId);
			addFieldToContext(sessCtx, "jspBasePath", ((String) ETPConfigs.getETPConfigs().getSettings().getValueAt("htmlClient.filePath")) + req.getPathInfo().substring(1) + "/");
			addFieldToContext(sessCtx, "extraPathInfo", req.getPathInfo());
		} catch (Exception ex) {
		}
	}
	
	protected void addFieldToContext(Context ctx, String fieldName, Object value) {
	try {
		ctx.addValueAt(fieldName, value);
	} catch (ETPObjectExistException ex) {
		try {
			ctx.setValueAt(fieldName, value);
		} catch (ETPTypeDataException typeEx) {
		} catch (ETPObjectNotFoundException nfEx) {
		}
	}
}

	/**
	 * get the exception held after transaction processing
	 */
	public ETPException getEtpException() {
		return this.etpException;
	}

	/**
	 * set the exception held after transaction processing
	 */
	public void setEtpException(ETPException etpEx) {
		this.etpException = etpEx;
	}

	/**
	 * This method creates a message about what exceptions exist in any of the
	 * transactions. This message could be attached to the transaction field.
	 * @return java.lang.String             The message about all exceptions
	 * 	in this transaction.
	 */
	public String getExceptionMessage() {
		String msg = null;
		if (this.etpException != null){
			String exCode = this.etpException.getCode();

			if ("Pending".equals(exCode))
				msg = "You reSubmitted the request before the server finished processing your original request. The reSubmission(s) have been ignored, and the original results are shown below.";
			else if ("Aging".equals(exCode))
				msg = "You reSubmitted too soon after completion of your original request. The reSubmission(s) have been ignored, and the original results are shown below.";
		}
		if (msg == null) return "";
		return "<hr><b><i>" + msg + "</i></b><hr>";
	}

	/**
	 * Returns the baseWebApplURIPath.
	 * @return java.lang.String
	 */
	public java.lang.String getBaseWebApplURIPath() {
		return baseWebApplURIPath;
	}

	/**
	 * Sets the baseWebApplURIPath.
	 * @param baseLinkForm The baseWebApplURIPath to set
	 */
	public void setBaseWebApplURIPath(java.lang.String baseLinkForm) {
		this.baseWebApplURIPath = baseLinkForm;
	}

	/**
	 * Returns the extraPathInfo.
	 * @return java.lang.String
	 */
	public java.lang.String getExtraPathInfo() {
		return extraPathInfo;
	}

	/**
	 * Sets the extraPathInfo.
	 * @param extraPathInfo The extraPathInfo to set
	 */
	public void setExtraPathInfo(java.lang.String extraPathInfo) {
		this.extraPathInfo = extraPathInfo;
	}

	/**
	 * Returns the httpServletRequest.
	 * @return javax.servlet.http.HttpServletRequest
	 */
	public javax.servlet.http.HttpServletRequest getHttpServletRequest() {
		return httpServletRequest;
	}

	/**
	 * Sets the httpServletRequest.
	 * @param httpServletRequest The httpServletRequest to set
	 */
	public void setHttpServletRequest(javax.servlet.http.HttpServletRequest httpServletRequest) {
		this.httpServletRequest = httpServletRequest;
	}

	/**
	 * Returns the httpServletResponse.
	 * @return javax.servlet.http.HttpServletResponse
	 */
	public javax.servlet.http.HttpServletResponse getHttpServletResponse() {
		return httpServletResponse;
	}

	/**
	 * Sets the httpServletResponse.
	 * @param httpServletResponse The httpServletResponse to set
	 */
	public void setHttpServletResponse(javax.servlet.http.HttpServletResponse httpServletResponse) {
		this.httpServletResponse = httpServletResponse;
	}

	/**
	 * Returns the jspBasePath.
	 * @return java.lang.String
	 */
	public java.lang.String getJspBasePath() {
		return jspBasePath;
	}

	/**
	 * Sets the jspBasePath.
	 * @param jspBasePath The jspBasePath to set
	 */
	public void setJspBasePath(java.lang.String jspBasePath) {
		this.jspBasePath = jspBasePath;
	}

	/**
	 * Returns the sessionContext.
	 * @return com.welbera.cbif.etp.base.Context
	 */
	public Context getSessionContext() {
		return sessionContext;
	}

	/**
	 * Sets the sessionContext.
	 * @param sessionContext The sessionContext to set
	 */
	public void setSessionContext(Context sessionContext) {
		this.sessionContext = sessionContext;
	}

	/**
	 * Returns the transFlowContext.
	 * @return com.welbera.cbif.etp.base.Context
	 */
	public Context getTransFlowContext() {
		return transFlowContext;
	}

	/**
	 * Sets the transFlowContext.
	 * @param transFlowContext The transFlowContext to set
	 */
	public void setTransFlowContext(Context transFlowContext) {
		this.transFlowContext = transFlowContext;
	}

	/**
	 * Returns the webApplURI.
	 * @return java.lang.String
	 */
	public java.lang.String getWebApplURI() {
		return webApplURI;
	}

	/**
	 * Sets the webApplURI.
	 * @param webApplURI The webApplURI to set
	 */
	public void setWebApplURI(java.lang.String webApplURI) {
		this.webApplURI = webApplURI;
	}

	/**
	 * Sets the webAppPath.
	 * @param webAppPath The webAppPath to set
	 */
	public void setWebAppPath(java.lang.String webAppPath) {
		this.webAppPath = webAppPath;
	}

	/**
	 * this method looks up a dataElement in the current TransFlowContext.  
	 * @return DataElement
	 * @param key java.lang.String
	 */
	public DataElement getElementAt(String key) {
		return getElementAt(key, false);
	}

	/**
	 * this method looks up a dataElement in the current SessionContext or TransFlowContext. 
	 * @return DataElement
	 * @param key java.lang.String
	 * @param isSession boolean
	 */
	public DataElement getElementAt(String key, boolean isSession) {
		Context ctx = (isSession) ? getSessionContext() : getTransFlowContext();

		try {
			return ctx.getElementAt(key);
		} catch (Exception ex) {
			this.setJspFormatError(ex, key, isSession);
		}
		return null;
	}

	/**
	 * this method gets a String value in the current SessionContext
	 * based on the key. If the field is not being set or cannot be found, 
	 * this method adds a jspFormatError to the List of errors. 
	 * For example, if the toField is very important to the processing, use this
	 * method to generate an error if problem.
	 * this method is a convenience method.  
	 * @return java.lang.String
	 * @param key java.lang.String
	 */
	public java.lang.String getSessionStringValue(String key) {
		return getStringValue(key, true);
	}

	/**
	 * this method gets a String value in the current TransFlowContext
	 * based on the key. If the field is not being set or cannot be found, 
	 * this method adds a jspFormatError to the List of errors. 
	 * For example, if the toField is very important to the processing, use this
	 * method to generate an error if problem.
	 * this method is a convenience method.  
	 * @return java.lang.String
	 * @param key java.lang.String
	 */

	public java.lang.String getStringValue(String key) {
		return getStringValue(key, false);
	}

	/**
	 * this method gets a String value in the current SessionContext or TransFlowContext 
	 * based on the key. If the field is not being set or cannot be found, 
	 * this method adds a jspFormatError to the List of errors. 
	 * For example, if the toField is very important to the processing, use this
	 * method to generate an error if problem.
	 * this method is a convenience method.  
	 * @return java.lang.String
	 * @param key java.lang.String
	 * @param isSession boolean
	 */
	protected java.lang.String getStringValue(String key, boolean isSession) {
		String returnString = null;
		Context ctx = (isSession) ? getSessionContext() : getTransFlowContext();

		try {
			Object associatedObject = ctx.getValueAt(key);
			returnString = (String) associatedObject;
		} catch (Exception ex) {
			this.setJspFormatError(ex, key, isSession);
		}
		return returnString;
	}

	/**
	 * this method gets an Object in the current TransFlowContext
	 * based on the key. If the field is not being set or cannot be found, 
	 * this method adds a jspFormatError to the List of errors. 
	 * For example, if the toField is very important to the processing, use this
	 * method to generate an error if problem.
	 * this method is a convenience method.  
	 * @return java.lang.Object
	 * @param key java.lang.String
	 */
	public java.lang.Object getValue(String key) {
		return getValue(key, false);
	}

	/**
	 * this method gets an Object in the current SessionContext or TransFlowContext 
	 * based on the key. If the field is not being set or cannot be found, 
	 * this method adds a jspFormatError to the List of errors. 
	 * For example, if the toField is very important to the processing, use this
	 * method to generate an error if problem.
	 * this method is a convenience method.  
	 * @return java.lang.Object
	 * @param key java.lang.String
	 * @param isSession boolean
	 */

	protected java.lang.Object getValue(String key, boolean isSession) {
		Object obj = null;
		Context ctx = (isSession) ? getSessionContext() : getTransFlowContext();

		try {
			obj = ctx.getValueAt(key);
		} catch (Exception ex) {
			this.setJspFormatError(ex, key, isSession);
		}
		return obj;
	}

	/**
	 * this method is a convenience method that adds a human-readable compound 
	 * message to the errsJsp array based on the provided exception and the 
	 * key of the field that did not deliver the value as expected.
	 * @param ex java.lang.Exception
	 * @param key java.lang.String
	 */
	protected void setJspFormatError(Exception ex, String key, boolean isSession) {
		String errorMsg = null;
		String context = "transaction";

		if (isSession)
			context = "session";

		if (ETPObjectNotFoundException.class.isInstance(ex)) {
			errorMsg = "A field named " + "\"" + key + "\"" + " was not found in the " + context + " context.";
		} else if (NullPointerException.class.isInstance(ex)) {
			/*do nothing*/
		} else {
			errorMsg = "An error occurred accessing a field named " + "\"" + key + "\"" + " in the " + context + " context.";
		}

		if (errorMsg != null)
			setJspFormatError(errorMsg);
	}

	/**
	 * this method is a convenience method that adds a message to the errsJsp array.
	 * @param errorMsg java.lang.String
	 */
	protected void setJspFormatError(String errorMsg) {
		if (this.errsJsp == null)
			this.errsJsp = new ArrayList();
		this.errsJsp.add(errorMsg);
	}
	
	public String encodeUrl(String oriUrl){
		return oriUrl;
	}
	public String encodeJspUrl(String oriUrl){
		if(httpServletResponse!=null)
			return httpServletResponse.encodeURL(oriUrl);
		else return oriUrl;
	}
	public String encodeParam(String oldParam){
		if(httpServletResponse!=null){
			String encode = httpServletResponse.getCharacterEncoding();
			try {
				return URLEncoder.encode(oldParam,encode);
			} catch (UnsupportedEncodingException e) {
				ETPConstance.sendMessageToMonitor(e);
				return oldParam;
			} 
		}else{
			return oldParam;
		}
	}
	public String decodeParam(String oldParam){
		if(httpServletResponse!=null){
			String encode = httpServletResponse.getCharacterEncoding();
			try {
				return URLDecoder.decode(oldParam,encode);
			} catch (UnsupportedEncodingException e) {
				ETPConstance.sendMessageToMonitor(e);
				return oldParam;
			} 
		}else{
			return oldParam;
		}
	}
	
	public String getAppFullWebPath(){
		return this.getAppFullWebPath(this.httpServletRequest);
	}
	public String getAppFullWebPath(HttpServletRequest request){
		String ctx = request.getContextPath();
		if(ctx.endsWith("/"))return ctx;
		else return ctx+"/";
	}
	public String[] getCrossValidationErrorList(){

		if (this.errsXVal == null) {
			try {
				this.errsXVal = (String[]) this.transFlowContext.getValueAt("errorMessages");
			} catch (Exception ex) {
				this.errsXVal = null;
			}
		}
		return this.errsXVal;
	}
	
	public java.lang.String getErrorPageHtml(java.lang.String errorPage){
		return "<input type=\"hidden\" name=\"errorPage\" value=\""+escapeHtmlAttr(String.valueOf(errorPage))+"\">";
	}


	 /**
	 * builds a POST form whose hidden fields are the query parameters of the url
	 * @param servURL
	 * @param type the form name
	 * @return
	 */
	public java.lang.String getFormHtml(java.lang.String servURL, java.lang.String type) {
		if(servURL==null) return "";
		int flag = servURL.indexOf("?");
		StringBuffer strbuf = new StringBuffer();
		if(flag==-1)
		{
			strbuf.append("<form name=\"");
			strbuf.append(escapeHtmlAttr(String.valueOf(type)));
			strbuf.append("\" method=\"POST\" action=\"");
			strbuf.append(escapeHtmlAttr(servURL));
			strbuf.append("\"></form>");
			return strbuf.toString();
		}
		String action = servURL.substring(0,flag);
		String params = servURL.substring(flag+1,servURL.length());
		StringTokenizer st = new StringTokenizer(params,"&");
		
		strbuf.append("<form name=\"");
		strbuf.append(escapeHtmlAttr(String.valueOf(type)));
		strbuf.append("\" method=\"POST\" action=\"");
		strbuf.append(escapeHtmlAttr(action));
		strbuf.append("\">\n");
		
		while(st.hasMoreElements())
		{
			String tempString = (String)st.nextElement();
			int index = tempString.indexOf("=");
			String name = (index == -1) ? tempString : tempString.substring(0,index);
			String value = (index == -1) ? "" : tempString.substring(index+1,tempString.length());
			if(name!=null && name.trim().equals("transactionFlowName")){
				strbuf.append(this.getRequiredHtmlHiddenFields("", value));
				continue;
			}
			strbuf.append("<input type=\"hidden\" name=\"");
			strbuf.append(escapeHtmlAttr(name));
			strbuf.append("\" value=\"");
			strbuf.append(escapeHtmlAttr(value));
			strbuf.append("\">\n");
		}
		strbuf = strbuf.append("</form>\n");
		return strbuf.toString();
	}	
	
	/**
	 * Pad a string on the left.  The length of the padded string must 
	 * reach the specified length.  If the initial input string does not 
	 * reach the specified length, we add the padded string as 
	 * many times as necessary. 
	 * 
	 * @param sIn a string to be padded 
	 * @param sPad this string is added around the initial string
	 * @param nLen number of characters we want the padded string to reach 
	 * 
	 * @return one string composed of: (sPad*) + sIn 
	 */
	public String lpad(String sIn, String sPad, int nLen) throws Exception{
		try{
			int x=0;
			String sOut = sIn;
	
			/* The length of sOut must be >= nLen */
			x = sOut.length();
			while (x < nLen){
				sOut = sPad + sOut;
				x += sPad.length();
			}
			/* Here length of sOut is >= nLen */
	
			return sOut;
		}catch(Exception e){
			return sIn;
		}	
	}
	/**
	 * Returns sIn if it is not null and non-space.
	 * If sIn is null or a space character, returns sOut.
	 *
	 * @param oIn the incoming string
	 * @return the output string
	 */
	public String nvl(Object oIn) throws Exception{
		return nvl(oIn, "&nbsp;");
	}	
	/**
	 * Returns sIn if it is not null and non-space.
	 * If sIn is null or a space character, returns sOut.
	 *
	 * @param oIn the incoming string
	 * @param sOut the output string 
	 * @return the output string
	 */
	public String nvl(Object oIn, String sOut) throws Exception{
		return nvl(oIn == null ? null : oIn.toString(), sOut);
	}
	/**
	 * Returns sIn if it is not null and non-space.
	 * If sIn is null or a space character, returns sOut.
	 *
	 * @param sIn the incoming string
	 * @param sOut the output string 
	 * @return the output string
	 */
	public String nvl(String sIn, String sOut) throws Exception{
		if(sIn == null || sIn.trim().equals("") || sIn.trim().equals("null")){
			return sOut;
		}else{
			return sIn.trim();
		}	
	}
	
	public String getResourceMsg(String localeStr,String key){
		 return ETPConstance.getResourceBoundForAppSystem().getMessage(ETPConstance.getDefaultLocale(localeStr),key);
	}
	
	public MessageResources getResourceMessages(){
		 return ETPConstance.getResourceBoundForAppSystem();
	}
	
	public String getChineseCurrency(String original){
		try{
			return CurrencyConvertor.convertToChineseCurrency(original);
		}catch(Exception e){
			ETPConstance.sendMessageToMonitor(e);
			return original;
		}
	}

	public String getRequestServletUrl() {
		return encodeUrl("servlet/CBIRequestServlet");
	}

	/**
	 * 取得随机验证码请求的Servlet的url
	 * @return String
	 */
	public String getRandomImageServletUrl(){
		return encodeUrl("servlet/RandomImageGeneratorServlet");
	}

	public String getLogonRequestServletUrl() {
		return encodeUrl("servlet/CBILogonRequestServlet");
	}

	public String getSignOffRequestServletUrl() {
		return encodeUrl("servlet/HtmlSignOffServlet");
	}

	public String getNoSessionRequestServletUrl() {
		return encodeUrl("servlet/CBINoSessionRequestServlet");
	}
}
