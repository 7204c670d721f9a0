/*
 * Serves HTTP transaction requests for the HTML channel and acts as the channel adaptor that
 * builds the request entity, binds it to a session, and saves that session afterwards. service()
 * tags the request for monitoring, creates the entity, checks the channel, takes a per-transaction
 * lock, then calls preProcessChannelRequest() and the channel's request handler, and releases the
 * lock in finally. Session handling has three modes chosen by CBISessMgr: affinity (nothing
 * restored or saved), cookies (session data kept as HttpSession attributes), and persistence (data
 * kept through ICBISessPersisMgr). sessPersis() writes the etp_ attributes that
 * createSessionEntry() reads back.
 */
package com.welbera.cbif.cbi.http;

import com.welbera.cbif.cbi.base.CBIChannelValidateException;
import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.base.CBISession;
import com.welbera.cbif.cbi.base.CBISessionImpl;
import com.welbera.cbif.cbi.base.ChannelDescriptor;
import com.welbera.cbif.cbi.base.ChannelHandler;
import com.welbera.cbif.cbi.base.ChannelHandlerMgr;
import com.welbera.cbif.cbi.base.ChannelManager;
import com.welbera.cbif.cbi.base.IChannelAdaptor;
import com.welbera.cbif.cbi.base.IChannelRequestHandler;
import com.welbera.cbif.cbi.base.IChannelResponseHandler;
import com.welbera.cbif.cbi.html.HtmlChannelEntity;
import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectExistException;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;
import com.welbera.cbif.etp.session.CBISessData;
import com.welbera.cbif.etp.session.CBISessMgr;
import com.welbera.cbif.etp.session.CBISessPersisMgrImpl;
import com.welbera.cbif.etp.session.ETPSessEstablishException;
import com.welbera.cbif.etp.session.ICBISessPersisMgr;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 通过http方式调用交易的Web服务重定向的Servlet.
 * 
 * <p>
 * 后台的Java交易或Html Common Client的交易都可通过这个Servlet的Service方法进行调用.
 * 
 */
public class CBIRequestServlet extends HttpServlet implements IChannelAdaptor {

	private static final long serialVersionUID = 1L;
	/**
	 * Persistence manager used by the persistence mode of sessPersis(); each servlet instance
	 * builds its own in the constructor.
	 */
	private ICBISessPersisMgr sessPersisMgr;

	public CBIRequestServlet() {
		super();
		sessPersisMgr = new CBISessPersisMgrImpl();
	}

	public CBIEntity createCBIEntity(Object request, Object response, int channelType) throws ETPException {
		// Subclasses override this to build a different entity type; channelType is passed through
		// as given, and service() passes 1.
		return new HtmlChannelEntity(request, response, this, channelType);
	}

	public void preProcessChannelRequest(CBIEntity cbiEntity) throws ETPSessEstablishException, ETPException {
		StringBuffer logInfo = new StringBuffer("preProcessChannelRequest. >>");
		//判断是否需要使用session绑定
		if (!(ChannelHandlerMgr.getInstance().runInSession(cbiEntity.getChannelType()))) {
			logInfo.append(" run all operations out of session");
			ETPConstance.sendMessageToMonitor("->CBI", logInfo.toString());
			return;
		}

		String sessionId = null;
		// The request's own sessionId and netType choose between cookie-based sessions and a
		// CBISession built from the sessionId parameter.
		boolean useCookies = CBISessMgr.usingCookies((String) cbiEntity.getRequestValue("sessionId"),
				(String) cbiEntity.getRequestValue("netType"));
		logInfo.append(" [using cookie=").append(useCookies).append("]");
		HttpServletRequest httpServletRequest = (HttpServletRequest) cbiEntity.getChannelRequest();
		if (useCookies) {
			ETPConstance.startMonitorObject(httpServletRequest, "httpServletRequest.getSession(false).");
			//session can be obtained only when cookie is active
			HttpSession httpSession = httpServletRequest.getSession(false);

			// getSession(false) never creates a session, so a missing cookie session fails the
			// request here rather than starting an empty one.
			if (httpSession == null) {
				logInfo.append(" Failed to get httpSession.");
				throw new ETPSessEstablishException(logInfo.toString());
			}
			cbiEntity.setChannelSession(httpSession);
			sessionId = httpSession.getId();
		} else {
			//create a CBISession Entry
			try {
				sessionId = (String) cbiEntity.getRequestValue("sessionId");
				ETPConstance.startMonitorObject(httpServletRequest, "Create CBISession(sessionId).");
				// Without cookies the session identity comes only from the sessionId request
				// parameter; any failure while building it is rethrown as a session-establish
				// error.
				cbiEntity.setChannelSession(new CBISessionImpl(sessionId));
			} catch (Exception e) {
				logInfo.append(" Failed for " + e.getMessage());
				throw new ETPSessEstablishException(logInfo.toString());
			}
		}

		//re-establish the session
		try {
			ETPConstance.startMonitorObject(httpServletRequest, "restoreSessionEntry.");
			// Any ETPException while restoring is rethrown as ETPSessEstablishException, so
			// callers see one exception type for every session failure.
			restoreSessionEntry(cbiEntity);
		} catch (ETPException e) {
			logInfo.append(" Failed for reestablish SessionData[" + sessionId + "]:" + e.getMessage());
			ETPConstance.sendMessageToMonitor("->CBI", logInfo.toString());
			throw new ETPSessEstablishException("Exception in when restore SessionData: " + e.getMessage());
		}

		logInfo.append(" ;sessionId: " + sessionId);
		ETPConstance.sendMessageToMonitor(logInfo.toString());
	}

	public void sessPersis(CBIEntity cbiEntity) throws ETPException {
		// The id is taken from the bound channel session, not from the request parameter that
		// restoreSessionEntry() uses.
		String sessionId = getSessionId(cbiEntity);
		String netType = (String) cbiEntity.getRequestValue("netType");
		if (netType == null)
			netType = "";
		// Affinity sessions stay in memory, so nothing is written back.
		if (CBISessMgr.isSessAffinity(sessionId, netType)) {
			return;
		}

		if (CBISessMgr.usingCookies(sessionId, netType)) {
			HttpSession httpSess = (HttpSession) cbiEntity.getChannelSession();
			CBISessData sessData = CBISessMgr.getInstance().getSessDataBySessionId(sessionId);
			// The context is unchained from its parent before it is stored in the HttpSession;
			// restoreSessionEntry() chains it again on the next request.
			Context context = sessData.getContext();
			if (context != null)
				context.unchain();

			//store in httpsession
			httpSess.setAttribute("etp_timeStamp", new Long(sessData.getTimeStamp() > 0 ? System.currentTimeMillis()
					: sessData.getTimeStamp()));
			// These etp_ attributes are what createSessionEntry() reads back when the in-memory
			// session data is gone.
			httpSess.setAttribute("etp_context", context);
			httpSess.setAttribute("etp_TID", sessData.getTID());
			httpSess.setAttribute("etp_expired", sessData.getExpired());
			httpSess.setAttribute("etp_Type", sessData.getNetType());
		} else if (CBISessMgr.isSessPersis(sessionId, netType)) {
			//judge whether sessionData has changed and requires serialization
			Context context = CBISessMgr.getInstance().getContextBySessionId(sessionId);
			String sessDataChanged = null;
			try {
				// The change marker is consumed on every save. If reading it fails, for example
				// because it is absent, the value "changed" is used, which leads to a context
				// update.
				sessDataChanged = (String) context.getValueAt("session_data_changed");
				context.removeElementAt("session_data_changed");
			} catch (Exception e) {
				sessDataChanged = "changed";
			}

			String groupType = "";
			// Only the marker value "new" triggers a full save of the session data; every other
			// value updates just the stored context.
			if ("new".equals(sessDataChanged)) {
				CBISessData sessData = CBISessMgr.getInstance().getSessDataBySessionId(sessionId);
				sessPersisMgr.saveSession(sessData, groupType);
			} else {
				sessPersisMgr.updateSessionContext(sessionId, context, groupType);
			}
		}
	}

	/**
	 * restore the instance of HttpSession / CBISession
	 * 
	 * 
	 * @param cbiEntity
	 * @throws ETPException
	 */
	protected void restoreSessionEntry(CBIEntity cbiEntity) throws ETPException {
		String sessionId = (String) cbiEntity.getRequestValue("sessionId");
		String netType = (String) cbiEntity.getRequestValue("netType");
		// Unlike sessPersis(), netType is not normalised to an empty string here before the mode
		// checks.
		if (CBISessMgr.isSessAffinity(sessionId, netType))
			return;

		if (CBISessMgr.usingCookies(sessionId, netType)) {
			HttpSession httpSession = (HttpSession) cbiEntity.getChannelSession();

			// A new HttpSession means the client's earlier session is gone, so there is no data to
			// restore.
			if (httpSession.isNew()) {
				throw new ETPException("the session doesn't exist or has expirated!");
			}
			CBISessData sessData = CBISessMgr.getInstance().getSessDataBySessionId(sessionId);
			if (sessData == null) {
				//re establish session data
				createSessionEntry(httpSession);
			} else if (sessData.getContext() != null && sessData.getContext().getParent() == null) {
				//sessPersis unchained the pooled context; chain it again
				chainToParent(sessData.getContext());
			}

		} else if (CBISessMgr.isSessPersis(sessionId, netType)) {
			// In persistence mode the session is rebuilt from the store, and then the
			// request-derived fields are written into its context.
			CBISessMgr.getInstance().reEstablishSession(sessionId);
			addRequiredDataToSessionCtx(sessionId, (HttpServletRequest) cbiEntity.getChannelRequest());
		}
	}

	/**
	 * re-create the session data from the attributes stored in the HttpSession
	 * 
	 * 
	 * @param httpSession
	 * @throws ETPException
	 */
	protected void createSessionEntry(HttpSession httpSession) throws ETPException {
		// The context is required. The timestamp and expired attributes are unboxed without null
		// checks, so they must have been stored together with it by sessPersis().
		Context context = (Context) httpSession.getAttribute("etp_context");
		if (context != null) {
			// The context is chained to its parent before the session data is registered, so it
			// comes back already linked.
			chainToParent(context);
			Long timeStamp = (Long) httpSession.getAttribute("etp_timeStamp");
			String TID = (String) httpSession.getAttribute("etp_TID");
			boolean expired = ((Boolean) httpSession.getAttribute("etp_expired")).booleanValue();
			String sessNetType = (String) httpSession.getAttribute("etp_Type");
			CBISessData sessData = new CBISessData(httpSession.getId(), sessNetType, timeStamp.longValue(), TID,
					context, httpSession);
			sessData.setExpired(expired);
			CBISessMgr.getInstance().createSession(sessData);
		} else {
			throw new ETPException("Session was expired or not established!");
		}
	}

	/**
	 * reestablish some required data to Session Context
	 * 
	 * @param sessionId
	 * @param request
	 */
	protected void addRequiredDataToSessionCtx(String sessionId, HttpServletRequest request) {
		// Any exception ends the method quietly and leaves whatever fields were already written; a
		// null path info, for example, leaves only sessionId set.
		try {
			Context context = CBISessMgr.getInstance().getContextBySessionId(sessionId);
			addFieldToContext(context, "sessionId", sessionId);
			// The base path is the configured client path plus the path info without its leading
			// slash, plus a slash: a path of "/web/" and path info "/bank" give "/web/bank/".
			addFieldToContext(context, "jspBasePath",
					(String) ETPConfigs.getETPConfigs().getSettings().getValueAt("htmlClient.filePath")
							+ request.getPathInfo().substring(1) + '/');
			addFieldToContext(context, "extraPathInfo", request.getPathInfo());
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * get SessionId from the cbiEntity
	 * 
	 * @param cbiEntity
	 * @return String
	 */
	protected String getSessionId(CBIEntity cbiEntity) {
		// Returns null when the channel session is neither an HttpSession nor a CBISession,
		// including when none is bound.
		String sessionId = null;
		if (HttpSession.class.isInstance(cbiEntity.getChannelSession())) {
			sessionId = ((HttpSession) (cbiEntity.getChannelSession())).getId();
		} else if (CBISession.class.isInstance(cbiEntity.getChannelSession())) {
			sessionId = ((CBISession) (cbiEntity.getChannelSession())).getSessionId();
		}

		return sessionId;
	}

	protected void service(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
			throws ServletException, IOException {
		CBIEntity cbiEntity = null;
		// Starts true so that finally unlocks; it is set to false only when taking the lock
		// throws, so a lock never taken is not released.
		boolean isPessLocked = true;
		String transNo = null;
		long benchmark = System.currentTimeMillis();

		//给本次请求加标识
		monitorHttpServletRequest(httpServletRequest, "CBIRequestServlet");

		try {
			//create cbiEntity

			cbiEntity = createCBIEntity(httpServletRequest, httpServletResponse, 1);

			//判断通道是否开放
			isChannelStarted(httpServletRequest, cbiEntity);

			try {
				transNo = (String) cbiEntity.getRequestValue("transactionFlowName");
				ETPConstance.startMonitorObject(httpServletRequest, "transactionLock.");
				// The lock is keyed by the transactionFlowName request value and is held until the
				// finally block below.
				ETPConstance.transactionLock(transNo);
			} catch (ETPException e) {
				isPessLocked = false;
				throw e;
			}

			ETPConstance.startMonitorObject(httpServletRequest, "preProcessChannelRequest.<<");
			preProcessChannelRequest(cbiEntity);
			IChannelRequestHandler requestHandler = ChannelHandlerMgr.getInstance().getChannelHandler(
					cbiEntity.getChannelType()).getChannelRequestHandler();
			ETPConstance.startMonitorObject(httpServletRequest, ">>processRequest.<<");
			requestHandler.handleChannelRequest(cbiEntity);
			ETPConstance.startMonitorObject(httpServletRequest, ">>processRequest end.");

			ETPConstance.sendMessageToMonitor("->CBI", "Request process end ! ", ETPConfigs.getETPConfigs().getTID());

		} catch (Exception e) {
			handleException(cbiEntity, e);
		} catch (Throwable e) {
			// Errors and other throwables are wrapped in an ETPException so that the same channel
			// error handling produces the response.
			handleException(cbiEntity, new ETPException(e.toString()));

		} finally {
			if (isPessLocked)
				ETPConstance.transactionUnlock(transNo);
			// Elapsed time for the whole request, in milliseconds, closes the monitor entry opened
			// by monitorHttpServletRequest().
			ETPConstance.endMonitorObject(httpServletRequest, new Long(System.currentTimeMillis() - benchmark)
					.toString());
		}
	}

	/**
	 * 将当前的httpServletRequest对象与当前请求关联起来，并启动监控功能.
	 * 
	 * @param httpServletRequest
	 * @param servletName
	 *            : 当前servlet名称.
	 */
	protected void monitorHttpServletRequest(HttpServletRequest httpServletRequest, String servletName) {

		// Storing the servlet name under the monitor attribute marks this request for the later
		// startMonitorObject() and endMonitorObject() calls.
		httpServletRequest.setAttribute(ETPConstance.MONITOR_HTTPSERVLETREQUEST_ID, servletName);
		ETPConstance.startMonitorObject(httpServletRequest, "交易请求[" + servletName + "] start...");
		ETPConstance.sendMessageToMonitor("->CBI", "Begin to process request ... ", ETPConfigs.getETPConfigs()
				.getTID());

		ETPConstance.startMonitorObject(httpServletRequest, "createChannelEntity.");
	}

	protected void handleException(CBIEntity cbiEntity, Exception e) {

		try {
			// The channel's response handler turns the exception into the client response. If that
			// itself fails, including when cbiEntity is still null, both the original and the
			// secondary exception go to the monitor instead.
			ChannelHandler channelHandler = ChannelHandlerMgr.getInstance().getChannelHandler(
					cbiEntity.getChannelType());

			IChannelResponseHandler responseHandler = channelHandler.getChannelResponseHandler();
			responseHandler.handleResponseException(cbiEntity, e);
		} catch (Exception ex) {
			handleException(e);
			ETPConstance.sendMessageToMonitor("->CBI", ex, ETPConfigs.getETPConfigs().getTID());

		}
	}

	protected void handleException(Exception e) {
		//发送到监控中心
		ETPConstance.sendMessageToMonitor("->CBI", e, ETPConfigs.getETPConfigs().getTID());
	}

	/**
	 * add the field (name, value) to Context[AddValueAt or SetValueAt]
	 * 
	 * @param context
	 * @param name
	 * @param value
	 */
	protected void addFieldToContext(Context context, String name, Object value) {
		try {
			// Add first and fall back to set when the name already exists; a failure of the set is
			// ignored, so the field may stay unchanged.
			context.addValueAt(name, value);
		} catch (ETPObjectExistException e) {
			try {
				context.setValueAt(name, value);
			} catch (ETPTypeDataException e1) {
			} catch (ETPObjectNotFoundException e1) {
			}
		}
	}

	/**
	 * 判断当前通道是否开放.
	 * 
	 * [只是对应用级判断，不能判断集群时的安全性，相关配置应保持同步]
	 * 
	 * @param httpServletRequest
	 * @param cbiEntity
	 * @throws CBIChannelValidateException
	 */
	protected void isChannelStarted(HttpServletRequest httpServletRequest, CBIEntity cbiEntity)
			throws CBIChannelValidateException {

		ETPConstance.sendMessageToMonitor("httpServletRequest.getRemoteAddr():" + httpServletRequest.getRemoteAddr());

		//此字段为true时对通道进行验证
		boolean isCheckChannelStarted = true;
		try {
			// Only a setting equal to "false" turns the check off; any other value, or a missing
			// setting, keeps it on.
			isCheckChannelStarted = !("false".equals(ETPConfigs.getETPConfigs().getSettings().getValueAt(
					"ETPKey.isCheckChannelStarted")));
		} catch (ETPException e1) {
			//config属性不存在时也进行验证
			isCheckChannelStarted = true;
		}

		if (!isCheckChannelStarted)
			return;

		String netType;
		String channelName;
		ChannelDescriptor channelDescriptor;
		netType = httpServletRequest.getParameter("netType");
		channelName = cbiEntity.getChannelType();
		// Requests without a netType parameter pass without a channel check.
		if (netType == null || "".equals(netType))
			return;

		channelDescriptor = ChannelManager.getChannelManager().getChannelDescriptor(netType);
		// Rejects a netType with no descriptor, one whose descriptor is inactive, or one whose
		// descriptor name differs from the entity's channel type, ignoring case.
		if (channelDescriptor == null || ChannelManager.INACTIVE.equals(channelDescriptor.getStatus())
				|| (!channelName.equalsIgnoreCase(channelDescriptor.getName()))) {
			throw new CBIChannelValidateException("Channel " + channelName + "[netType=" + netType + "] is invalid!");
		}
	}

	protected void removeSessionEntry(String sessionId) throws ETPException {
		CBISessMgr.getInstance().releaseSession(sessionId);
	}

	private void chainToParent(Context context) throws ETPException {
		String parentCtxName = context.getParentCtxName();
		// A blank parent name chains to the root context; otherwise the named context is looked up
		// under the root.
		if (parentCtxName == null || parentCtxName.trim().length() == 0)
			context.chainTo(Context.getRoot());
		else
			context.chainTo((Context) Context.getRoot().getContextByName(parentCtxName));
	}

}
