/*
 * Handles Java channel requests: creating a session, running a transaction flow with or without
 * one, and removing a session. runTransactionFlow picks the path from the channel configuration
 * and the transaction type. Both flow paths fetch the named flow and its context, chain the
 * context to an optional parent, unformat the request data into it, execute the flow and attach
 * its reply format. The session path also validates the session first, chains the session's action
 * context and refreshes the session timestamp afterward.
 */
package com.welbera.cbif.cbi.java;

import com.welbera.cbif.cbi.base.AbstractChannelRequestHandler;
import com.welbera.cbif.cbi.base.CBICreateSessionException;
import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.base.ChannelHandlerMgr;
import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectExistException;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.base.TransactionFlow;
import com.welbera.cbif.etp.session.CBISessData;
import com.welbera.cbif.etp.session.CBISessMgr;
import com.welbera.cbif.etp.session.CBISessPersisMgrImpl;
import com.welbera.cbif.etp.session.ETPSessEstablishException;
import com.welbera.cbif.etp.session.ICBISessPersisMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class JavaChannelRequestHandler extends AbstractChannelRequestHandler {
	/**
	 * Used only by pruneJavaSession, to delete a session kept by the persistence manager.
	 */
	private ICBISessPersisMgr sessPersisMgr = new CBISessPersisMgrImpl();
	public JavaChannelRequestHandler() {
		super();
	}

	@Override
	public void creatCBISession(CBIEntity entity) throws ETPException {
		String sessionId = null;
		Context appContext = null;

		try {
			String tid = (String) entity.getRequestValue("etp_TID");
			String netType = (String) entity.getRequestValue("netType");
			if (netType == null) {
				netType = "";
			}
			String contextName = null;
			try {
				contextName = (String) entity.getRequestValue("sessionCtx");
			} catch (Exception e) {
			}

			// The context name comes from the request's sessionCtx value when it is non-blank,
			// otherwise from the session configuration key sessionContext plus netType. With
			// netType 01 the key is sessionContext01, and with no netType it is sessionContext. A
			// missing key raises ETPException, which the outer catch wraps again.
			if (contextName == null || "".equals(contextName.trim())) {
				try {
					contextName = (String) ETPConfigs.getETPConfigs().getSessionConfigs().getValueAt(
							"sessionContext" + netType);
				} catch (ETPObjectNotFoundException e) {
					ETPConstance.sendMessageToMonitor(new ETPException(
							"context name not found for create sessiondata" + e.getMessage()));
					throw new ETPException("context name not found for create sessiondata" + e.getMessage());
				}
			}
			appContext = ETPObjectFactory.getETPObjectFactory().getContext(contextName);

			// The id is stored both in the request data and on the context before the session is
			// registered.
			sessionId = getSessionId(entity);

			entity.setRequestValue("sessionId", sessionId);
			appContext.setSessionId(sessionId);

			// netType is overwritten when the context already defines it and added otherwise; an
			// add that finds it existing is ignored.
			try {
				appContext.setValueAt("netType", netType);
			} catch (ETPObjectNotFoundException e) {
				try {
					appContext.addValueAt("netType", netType);
				} catch (ETPObjectExistException e1) {
				}
			}
			// The session record holds the id, netType, creation time, TID and context, and it
			// also carries the channel's own session object.
			CBISessData cbiSessData = new CBISessData(sessionId, netType, System.currentTimeMillis(), tid, appContext,
					null);
			cbiSessData.setSessObj(entity.getChannelSession());
			CBISessMgr.getInstance().createSession(cbiSessData);

		} catch (Exception e) {
			// When an id was obtained, the session is released and the context registered under it
			// is closed. appContext is closed separately only if it is a different object, so one
			// context is not closed twice. The failure is then rethrown as
			// CBICreateSessionException with the original message.
			Context context = null;
			if (sessionId != null) {
				try {
					context = CBISessMgr.getInstance().getContextBySessionId(sessionId);
					CBISessMgr.getInstance().releaseSession(sessionId);
					context.close();
				} catch (Exception e1) {
					ETPConstance.sendMessageToMonitor("->CBI", "remove appliction context failure,sessionId" + sessionId
							+ ",exception:" + e1.getMessage());
				}
			}
			if (appContext != null && appContext != context) {
				try {
					appContext.close();
				} catch (Exception e1) {
					ETPConstance.sendMessageToMonitor("->CBI", "remove appliction context failure,sessionId" + sessionId
							+ ",exception:" + e1.getMessage());
				}
			}
			throw new CBICreateSessionException("Create CBISession Fail",
					"JavaChannelRequestHandler:creatCBISession()", e.getMessage());
		}

	}

	/**
	 * Nothing is prepared before running a Java channel request.
	 */
	@Override
	public void preHandlerChannleRequest(CBIEntity entity) throws ETPException {

	}

	@Override
	public TransactionFlow runTransactionFlow(CBIEntity entity) throws ETPException, Exception {
		String sessionId = null;
		// Channels not set to run in a session, and type 3 on session channels, skip any session
		// check. Type 0 is a heartbeat and type 2 removes the session, both returning null. Any
		// other type runs the flow inside a validated session.
		if (ChannelHandlerMgr.getInstance().runInSession(entity.getChannelType())) {
			if (entity.getTrxType() == 3) {
				return handleNoSessionChannel(entity);
			}
		} else {
			return handleNoSessionChannel(entity);
		}

		// heartbeat
		if (entity.getTrxType() == 0) {

			return null;
		}
		// session removal
		if (entity.getTrxType() == 2) {
			pruneJavaSession(entity);
			return null;
		}

		sessionId = getSessionId(entity);
		String transactionFlowName = (String) entity.getRequestValue("transactionFlowName");
		String parentContextName = (String) entity.getRequestValue("parentContextName");
		String request_formattedData = (String) entity.getRequestValue("requestFormattedData");
		String requestFormatName = (String) entity.getRequestValue("requestFormatName");
		HttpServletRequest request = (HttpServletRequest) entity.getChannelRequest();

		CBISessData sessData = CBISessMgr.getInstance().getSessDataBySessionId(sessionId);
		// A missing or expired session stops the request before the flow is loaded.
		if (sessData == null || sessData.isExpired()) {
			throw new ETPSessEstablishException("The session:" + sessionId + " has expired or unknow!");
		}

		ETPConstance.startMonitorObject(request, "Session Check: OK.");
		ETPConstance.startMonitorObject(request, "ETPObjectFactory.getTransactionFlow(" + transactionFlowName + ").");

		Context transFlowContext = null;
		TransactionFlow transFlow = null;
		// Getting the flow and its context is serialized on this handler instance, and the context
		// is stored on the entity too.
		synchronized (this) {
			transFlow = ETPObjectFactory.getETPObjectFactory().getTransactionFlow(transactionFlowName);
			transFlowContext = transFlow.getContext();
			entity.setTransFlowContext(transFlowContext);
		}

		// The literal string null means no parent context. Otherwise the parent is found by name
		// under the root context, or taken from the factory when that lookup fails or returns
		// null, and the flow context is chained to it.
		if (!"null".equals(parentContextName)) {
			Context parentContext = null;
			try {
				parentContext = Context.getRoot().getContextByName(parentContextName);
			} catch (Exception e) {

			}
			if (parentContext == null) {
				parentContext = ETPObjectFactory.getETPObjectFactory().getContext(parentContextName);
			}
			transFlowContext.chainTo(parentContext);
		}
		try {
			// Failure to chain the session's action context is reported but does not stop the
			// transaction.
			chainActionContext(transFlowContext, sessionId);
		} catch (ETPException e) {
			ETPConstance.sendMessageToMonitor("->CBI", e, ETPConfigs.getETPConfigs().getTID());
		}
		ETPConstance.startMonitorObject(request, "formatelement.unformat(" + request_formattedData + ", "
				+ transFlowContext.getName() + ").");

		// The string null also means no request data to unformat. Lookup order is the flow's
		// csRequestFormat, then the flow's format named by the request, then the factory's format
		// of that name; finding none raises ETPException.
		if (requestFormatName.compareTo("null") != 0) {
			FormatElement formatelement = transFlow.getFormatElement("csRequestFormat");
			if (formatelement == null) {
				formatelement = transFlow.getFormatElement(requestFormatName);
			}
			if (formatelement == null) {
				formatelement = ETPObjectFactory.getETPObjectFactory().getFormatElement(requestFormatName);
			}
			if (formatelement == null) {
				throw new ETPException("FormatElement [" + requestFormatName + "] is not defined!");
			}
			formatelement.unformat(request_formattedData, transFlowContext);
		}
		ETPConstance.startMonitorObject(request, "TransactionFlow.excute(" + transFlowContext.getName() + ")");
		transFlow.execute(transFlowContext);
		// The flow's csReplyFormat, possibly null, is attached to the context the flow ran with.
		transFlowContext.addFormatElement("csReplyFormat", transFlow.getFormatElement("csReplyFormat"));
		// The session is looked up again because it may have been released while the flow ran; if
		// still present, its timestamp is set to now.
		if (CBISessMgr.getInstance().getSessDataBySessionId(sessionId) != null) {
			CBISessMgr.getInstance().getSessDataBySessionId(sessionId).setTimeStamp(System.currentTimeMillis());
		}
		return transFlow;
	}

	/**
	 * Follows the same steps as the session path, without the session validity check, action
	 * context chaining or timestamp update.
	 */
	public TransactionFlow handleNoSessionChannel(CBIEntity entity) throws ETPException, Exception {
		String transactionFlowName = (String) entity.getRequestValue("transactionFlowName");
		String parentContextName = (String) entity.getRequestValue("parentContextName");
		String request_formattedData = (String) entity.getRequestValue("requestFormattedData");
		String requestFormatName = (String) entity.getRequestValue("requestFormatName");
		HttpServletRequest request = (HttpServletRequest) entity.getChannelRequest();

		ETPConstance.startMonitorObject(request, "ETPObjectFactory.getTransactionFlow(" + transactionFlowName + ").");

		Context transFlowContext = null;
		TransactionFlow transFlow = null;
		synchronized (this) {
			transFlow = ETPObjectFactory.getETPObjectFactory().getTransactionFlow(transactionFlowName);
			transFlowContext = transFlow.getContext();
			entity.setTransFlowContext(transFlowContext);
		}

		if (!"null".equals(parentContextName)) {
			Context parentContext = null;
			try {
				parentContext = Context.getRoot().getContextByName(parentContextName);
			} catch (Exception e) {

			}
			if (parentContext == null) {
				parentContext = ETPObjectFactory.getETPObjectFactory().getContext(parentContextName);
			}
			transFlowContext.chainTo(parentContext);
		}
		ETPConstance.startMonitorObject(request, "formatelement.unformat(" + request_formattedData + ", "
				+ transFlowContext.getName() + ").");

		if (requestFormatName.compareTo("null") != 0) {
			FormatElement formatelement = transFlow.getFormatElement("csRequestFormat");
			if (formatelement == null) {
				formatelement = transFlow.getFormatElement(requestFormatName);
			}
			if (formatelement == null) {
				formatelement = ETPObjectFactory.getETPObjectFactory().getFormatElement(requestFormatName);
			}
			if (formatelement == null) {
				throw new ETPException("FormatElement [" + requestFormatName + "] is not defined!");
			}
			formatelement.unformat(request_formattedData, transFlowContext);
		}
		ETPConstance.startMonitorObject(request, "TransactionFlow.excute(" + transFlowContext.getName() + ")");
		transFlow.execute(transFlowContext);
		transFlowContext.addFormatElement("csReplyFormat", transFlow.getFormatElement("csReplyFormat"));

		return transFlow;
	}

	protected void pruneJavaSession(CBIEntity cBIEntity) throws ETPException {
		try {

			String sessionId = (String) cBIEntity.getRequestValue("sessionId");
			String netType = (String) cBIEntity.getRequestValue("netType");
			// After releasing the session from the manager, its storage is cleared by mode.
			// Session affinity needs nothing more, cookie mode removes the five etp_ attributes of
			// the HttpSession, and persistence mode deletes the persisted record.
			CBISessMgr.getInstance().releaseSession(sessionId);

			/* 是否使用Http Session 的亲和特性 */
			if (CBISessMgr.isSessAffinity(sessionId, netType)) {

			} else if (CBISessMgr.usingCookies(sessionId, netType)) {

				HttpSession httpSession = (HttpSession) cBIEntity.getChannelSession();
				httpSession.removeAttribute("etp_timeStamp");
				httpSession.removeAttribute("etp_TID");
				httpSession.removeAttribute("etp_expired");
				httpSession.removeAttribute("etp_Type");
				httpSession.removeAttribute("etp_context");

			} else if (CBISessMgr.isSessPersis(sessionId, netType)) {

				sessPersisMgr.delSession(sessionId);
			}
		} catch (Exception e) {
			// Any failure is rethrown as an ETPException carrying only the original message.
			throw new ETPException(e.getMessage());
		}
		finally{
			// Runs on failure too, detaching the channel session from the entity in every case.
			cBIEntity.setChannelSession(null);
		}

	}

}
