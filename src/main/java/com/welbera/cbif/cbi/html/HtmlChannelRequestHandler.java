/*
 * Runs HTML-channel requests through a session lifecycle. preHandlerChannleRequest rejects
 * repeated or too-frequent submissions for pending flows, creatCBISession builds, chains and
 * registers a session context, and runTransactionFlow resolves a transaction flow or state
 * machine, fills its context from the request and executes it. Requests whose channel does not run
 * in session, or whose trxType is 3, go to handleNoSessionChannel instead. pruneCBISession
 * releases the session and its cookie or persisted copy, and clear closes the flow context that
 * runTransactionFlow stored on the entity. The flow lookup in both run paths is serialized by
 * synchronizing on the handler instance.
 */
package com.welbera.cbif.cbi.html;

import com.welbera.cbif.cbi.base.AbstractChannelRequestHandler;
import com.welbera.cbif.cbi.base.CBICreateSessionException;
import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.base.CBIInvalidRequestException;
import com.welbera.cbif.cbi.base.ChannelHandlerMgr;
import com.welbera.cbif.cbi.base.IChannelAdaptor;
import com.welbera.cbif.cbi.base.ValidateRequestService;
import com.welbera.cbif.cbi.http.CBINoSessionRequestServlet;
import com.welbera.cbif.cbi.http.CBIRequestServlet;
import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectExistException;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.base.TransactionFlow;
import com.welbera.cbif.etp.session.CBISessData;
import com.welbera.cbif.etp.session.CBISessMgr;
import com.welbera.cbif.etp.session.CBISessPersisMgrImpl;
import com.welbera.cbif.etp.session.ETPSessTimeOutException;
import com.welbera.cbif.etp.session.ICBISessPersisMgr;
import com.welbera.cbif.etp.stateMachine.StateMachine;
import com.welbera.cbif.etp.stateMachine.StateMachineException;
import com.welbera.cbif.etp.stateMachine.StateMachineManager;
import com.welbera.cbif.util.SessionIdGenerator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Session-aware handler for the HTML channel; each overridden hook ends by delegating to, or being
 * wrapped around, the base handler's behaviour where it calls super.
 */
public class HtmlChannelRequestHandler extends AbstractChannelRequestHandler {
    /**
     * Used only by pruneCBISession, to delete a session that is kept through persistence rather
     * than cookies or affinity.
     */
    private ICBISessPersisMgr sessPersisMgr = new CBISessPersisMgrImpl();

    /**
     * Checks happen only for in-session channels with trxType other than 3. The flow name is
     * resolved as in runTransactionFlow, except that a missing logon flow config is ignored here,
     * so flowName may reach ifPending as null. Each rejection is stored on the request under
     * "htmlException" as well as thrown.
     */
    @Override
    public void preHandlerChannleRequest(CBIEntity entity) throws ETPException {
        if (ChannelHandlerMgr.getInstance().runInSession(entity.getChannelType()) && entity.getTrxType() != 3) {
            HttpServletRequest request = (HttpServletRequest) entity.getChannelRequest();
            String sessionId = (String) entity.getRequestValue("sessionId");
            // A request without its own sessionId falls back to the id the base handler derives
            // from the entity.
            if (sessionId == null) {
                sessionId = this.getSessionId(entity);
            }

            String pageId = (String) entity.getRequestValue("pageId");
            String flowName = (String) entity.getRequestValue("transactionFlowName");
            // Only a type-0 request with a blank flow name uses the configured logon flow; for
            // netType "M" the key would be "logonTransFlowM".
            if ((flowName == null || flowName.trim().length() == 0) && entity.getTrxType() == 0) {
                // As in runTransactionFlow, a null netType is replaced with "".
                String netType = (String) entity.getRequestValue("netType");
                if (netType == null) {
                    netType = "";
                }

                try {
                    flowName = (String) ETPConfigs.getETPConfigs().getSessionConfigs().getValueAt("logonTransFlow" + netType);
                } catch (ETPObjectNotFoundException e) {
                    ;
                }
            }

            CBIInvalidRequestException exception;
            // Duplicate checks apply only to flows ifPending accepts. isRerequest is tested first,
            // so a request matching both checks fails with code "Pending" rather than "Aging".
            if (ETPConstance.ifPending(flowName)) {
                if (ValidateRequestService.getInstance().isRerequest(sessionId, pageId)) {
                    (exception = new CBIInvalidRequestException("重复提交", "HtmlChannelRequestHandler.preHandlerChannleRequest", "Request session=" + sessionId + ", callingPageId = " + pageId + "was submit twice withing limit time in pending!")).setCode("Pending");
                    request.setAttribute("htmlException", exception);
                    throw exception;
                }

                if (ValidateRequestService.getInstance().isAgainRequest(sessionId, pageId)) {
                    (exception = new CBIInvalidRequestException("提交频率过高", "HtmlChannelRequestHandler.preHandlerChannleRequest", "Request session=" + sessionId + ", callingPageId = " + pageId + "was submit twice withing limit time in ageing!")).setCode("Aging");
                    request.setAttribute("htmlException", exception);
                    throw exception;
                }
            }

        }
    }

    /**
     * Resolves the context name, builds the context, assigns and records the session id, seeds
     * netType and session_data_changed, chains the context, and registers a CBISessData with the
     * session manager. Any failure rolls back what was created and surfaces as
     * CBICreateSessionException.
     */
    @Override
    public void creatCBISession(CBIEntity entity) throws ETPException {
        String sessionId = null;
        Context context = null;

        try {
            String tid = (String) entity.getRequestValue("etp_TID");
            String netType;
            if ((netType = (String) entity.getRequestValue("netType")) == null) {
                netType = "";
            }

            String ctxName = null;

            // Any error reading sessionCtx is treated as if the request named no context.
            try {
                ctxName = (String) entity.getRequestValue("sessionCtx");
            } catch (Exception e) {
                ;
            }

            if (ctxName == null || "".equals(ctxName.trim())) {
                // The config key is "sessionContext" plus netType, so an empty netType reads plain
                // "sessionContext". A missing entry is reported to the monitor and thrown, then
                // wrapped by the outer catch.
                try {
                    ctxName = (String) ETPConfigs.getETPConfigs().getSessionConfigs().getValueAt("sessionContext" + netType);
                } catch (ETPObjectNotFoundException e) {
                    ETPConstance.sendMessageToMonitor("->CBI", new ETPException("context name not found for create sessiondata" + e.getMessage()));
                    throw new ETPException("context name not found for create sessiondata" + e.getMessage());
                }
            }

            context = ETPObjectFactory.getETPObjectFactory().getContext(ctxName);
            sessionId = this.getSessionId(entity);
            // Written back to the request so later steps, which read "sessionId" from the entity,
            // see the new id.
            entity.setRequestValue("sessionId", sessionId);
            context.setSessionId(sessionId);

            // Set-or-add: setValueAt fails with not-found when the field is absent, then
            // addValueAt creates it; an already-exists error from the add is ignored.
            try {
                context.setValueAt("netType", netType);
            } catch (ETPObjectNotFoundException e) {
                try {
                    context.addValueAt("netType", netType);
                } catch (ETPObjectExistException e1) {
                    ;
                }
            }

            try {
                context.setValueAt("session_data_changed", "new");
            } catch (ETPObjectNotFoundException e) {
                try {
                    context.addValueAt("session_data_changed", "new");
                } catch (ETPObjectExistException e1) {
                    ;
                }
            }

            // A null or blank parent name chains the context directly to the root context.
            if (context.getParentCtxName() != null && context.getParentCtxName().trim().length() != 0) {
                context.chainTo(Context.getRoot().getContextByName(context.getParentCtxName()));
            } else {
                context.chainTo(Context.getRoot());
            }

            // The creation time is the current clock; the session is created with the request's
            // etp_TID.
            CBISessData sessData = new CBISessData(sessionId, netType, System.currentTimeMillis(), tid, context, (Object) null);
            // Attaches the channel's own session object so pruneCBISession can later clear its
            // attributes.
            sessData.setSessObj(entity.getChannelSession());
            CBISessMgr.getInstance().createSession(sessData);
        } catch (Exception e) {
            Context sessContext = null;
            // Rollback only touches the session manager when an id was assigned. Errors here, such
            // as the session not yet being registered, are only reported to the monitor.
            if (sessionId != null) {
                try {
                    sessContext = CBISessMgr.getInstance().getContextBySessionId(sessionId);
                    CBISessMgr.getInstance().releaseSession(sessionId);
                    sessContext.close();
                } catch (Exception e1) {
                    ETPConstance.sendMessageToMonitor("->CBI", "remove appliction context failure," + "sessionId" + sessionId + ",exception:" + e1.getMessage(), ETPConfigs.getETPConfigs().getTID());
                }
            }
            // The new context is closed unless it is the same object already closed through the
            // session lookup, so it is not closed twice.
            if (context != null && context != sessContext) {
                context.close();
            }

            throw new CBICreateSessionException("Create CBISession Fail", "HtmlChannelRequestHandler:creatCBISession()", e.getMessage());
        }
    }

    /**
     * Validates the live session, picks a state machine when nextTransitionName is given or a
     * plain flow otherwise, prepares the flow context, executes the flow and refreshes the session
     * timestamp. Non-session channels and trxType 3 go to handleNoSessionChannel.
     */
    @Override
    public TransactionFlow runTransactionFlow(CBIEntity entity) throws ETPException, Exception {
        if (ChannelHandlerMgr.getInstance().runInSession(entity.getChannelType()) && entity.getTrxType() != 3) {
            String flowName;
            // Without a flow name only type 0 can proceed, using the logon flow; unlike
            // preHandlerChannleRequest, a missing logon config here is an error.
            if ((flowName = (String) entity.getRequestValue("transactionFlowName")) == null || flowName.trim().length() == 0) {
                if (entity.getTrxType() != 0) {
                    throw new ETPException("TransactionFlow is null, please provide in trx request ! ");
                }

                String netType;
                if ((netType = (String) entity.getRequestValue("netType")) == null) {
                    netType = "";
                }

                try {
                    flowName = (String) ETPConfigs.getETPConfigs().getSessionConfigs().getValueAt("logonTransFlow" + netType);
                } catch (ETPObjectNotFoundException e) {
                    throw new ETPException("logon actionflow is null, please check session config file ! ");
                }
            }

            HttpServletRequest request = (HttpServletRequest) entity.getChannelRequest();
            request.setAttribute("sessionId", (String) entity.getRequestValue("sessionId"));
            boolean hasTransition = true;
            String transitionName;
            // hasTransition is true only for a non-empty nextTransitionName.
            if ((transitionName = (String) entity.getRequestValue("nextTransitionName")) == null || "".equals(transitionName)) {
                hasTransition = false;
            }

            String stateMachineId;
            // An empty stateMachineId is normalized to null so later lookups treat it as absent.
            if ((stateMachineId = (String) entity.getRequestValue("stateMachineId")) == null || "".equals(stateMachineId)) {
                stateMachineId = null;
            }

            String sessionId = (String) entity.getRequestValue("sessionId");
            // The session must be registered and not expired; otherwise ETPSessTimeOutException is
            // thrown.
            if (CBISessMgr.getInstance().getSessDataBySessionId(sessionId) != null && !CBISessMgr.getInstance().getSessDataBySessionId(sessionId).isExpired()) {
                Object flowObject;
                TransactionFlow flow;
                Context flowContext;
                // Serializes flow-object and context lookup across concurrent requests handled by
                // this instance; the flow's execution runs outside the lock.
                synchronized (this) {
                    if (hasTransition) {
                        // With a transition, the state machine id is taken to be the flow name.
                        stateMachineId = flowName;
                        flowObject = ETPObjectFactory.getETPObjectFactory().getStateMachine(flowName);
                    } else {
                        String clearInfo = (String) entity.getRequestValue("isClearStateMachineInfo");
                        // Stored state-machine information for the session is removed unless the
                        // request says exactly "false".
                        if (!"false".equals(clearInfo)) {
                            StateMachineManager.getInstance().removeStateMachineInfosInSession(sessionId);
                        }

                        flowObject = ETPObjectFactory.getETPObjectFactory().getTransactionFlow(flowName);
                    }

                    if (flowObject == null) {
                        throw new ETPException("The transactionFlow [" + flowName + "] is null!");
                    }

                    if (StateMachine.class.isInstance(flowObject)) {
                        // A state machine resumes from the context saved for this session and id.
                        // If none exists, a fresh context is used, but a request naming a
                        // stateName expected an existing machine and fails with
                        // StateMachineTimeout001.
                        flowContext = StateMachineManager.getInstance().getStateMachineContext(sessionId, stateMachineId);
                        if (flowContext == null) {
                            flowContext = ((TransactionFlow) flowObject).getContext();
                            String stateName;
                            if ((stateName = (String) entity.getRequestValue("stateName")) != null && !"".equals(stateName)) {
                                throw new StateMachineException("StateMachineTimeout001", "HtmlChannelRequestHandler.runTransactionFlow()", "Can not find the StateMachine [" + stateMachineId + "].", "The StateMachine [" + stateMachineId + "] is expired!");
                            }
                        }
                    } else {
                        flowContext = ((TransactionFlow) flowObject).getContext();
                    }

                    if (flowContext == null) {
                        throw new ETPException("The transactionFlow [" + flowName + "] 's context is null!");
                    }

                    // Stored on the entity so clear can later persist the session, record
                    // completion and close this context.
                    entity.setTransFlowContext(flowContext);
                    flow = (TransactionFlow) flowObject;
                }

                this.chainActionContext(flowContext, sessionId);
                String pageId = (String) entity.getRequestValue("pageId");
                // Marks the page request as underway; clear records its completion through
                // setCompleteTime.
                ValidateRequestService.getInstance().addUnderwayRequest(sessionId, pageId, entity);
                this.addFieldToContext(flowContext, "httpServletRequest", request);
                this.addFieldToContext(flowContext, "httpServletResponse", (HttpServletResponse) entity.getChannelResponse());
                this.addRequiredDataToActionCtx(flowContext, entity.getChannelRequestData());
                this.addFieldToContext(flowContext, "transactionFlowName", flowName);
                request.setAttribute("transFlowCtx", flowContext);
                // When updateContext rejects the request, ErrorFlag is set to true and the flow is
                // returned without being executed.
                if (!flow.updateContext(entity, flowContext)) {
                    flowContext.setValueAt("ErrorFlag", true);
                } else {
                    if (StateMachine.class.isInstance(flow) && hasTransition && stateMachineId == null) {
                        if (flowContext.containElement("stateMachineId")) {
                            flowContext.setValueAt("stateMachineId", flowName);
                        } else {
                            flowContext.addValueAt("stateMachineId", flowName);
                        }
                    }

                    flow.execute(flowContext);
                    // After a type-0 run, the session context receives the JSP base path derived
                    // from this request.
                    if (entity.getTrxType() == 0) {
                        this.addRequiredDataToSessionCtx(sessionId, request);
                    }
                }

                // Type-2 requests do not refresh the session timestamp. The session data is looked
                // up again because the flow may have released it.
                if (entity.getTrxType() != 2 && CBISessMgr.getInstance().getSessDataBySessionId(sessionId) != null) {
                    CBISessMgr.getInstance().getSessDataBySessionId(sessionId).setTimeStamp(System.currentTimeMillis());
                }

                return flow;
            } else {
                throw new ETPSessTimeOutException("The session " + sessionId + " has expired!");
            }
        } else {
            return this.handleNoSessionChannel(entity);
        }
    }

    /**
     * Runs a flow with no session check and no default flow name. A session id is generated when
     * the request has none, and the method returns null when updateContext rejects the request.
     */
    public TransactionFlow handleNoSessionChannel(CBIEntity entity) throws ETPException, Exception {
        HttpServletRequest request = (HttpServletRequest) entity.getChannelRequest();
        String flowName = (String) entity.getRequestValue("transactionFlowName");
        boolean hasTransition = true;
        String transitionName;
        if ((transitionName = (String) entity.getRequestValue("nextTransitionName")) == null || "".equals(transitionName)) {
            hasTransition = false;
        }

        TransactionFlow flow;
        Context context;
        synchronized (this) {
            if (hasTransition) {
                flow = ETPObjectFactory.getETPObjectFactory().getStateMachine(flowName);
                String requestSessionId;
                // Without a request sessionId a fresh state-machine context is used; with one, the
                // context saved under that id and the flow name is reused when present.
                if ((requestSessionId = (String) entity.getRequestValue("sessionId")) == null) {
                    context = flow.getContext();
                } else {
                    context = StateMachineManager.getInstance().getStateMachineContext(requestSessionId, flowName);
                    if (context == null) {
                        context = flow.getContext();
                        String stateName;
                        // Same expiry rule as in runTransactionFlow: a stateName with no saved
                        // machine context is rejected.
                        if ((stateName = (String) entity.getRequestValue("stateName")) != null && !"".equals(stateName)) {
                            throw new StateMachineException("StateMachineTimeout001", "HtmlChannelRequestHandler.runTransactionFlow()", "Can not find the StateMachine [" + flowName + "].", "The StateMachine [" + flowName + "] is expired!");
                        }
                    }
                }
            } else {
                // Monitor marks are recorded on the request before the lookup and at each later
                // stage.
                String monitorMsg = "ETPObjectFactory.getTransactionFlow(" + flowName + ").";
                ETPConstance.startMonitorObject(request, monitorMsg);
                context = (flow = ETPObjectFactory.getETPObjectFactory().getTransactionFlow(flowName)).getContext();
            }

            entity.setTransFlowContext(context);
        }

        ETPConstance.startMonitorObject(request, "addRequiredDataToActionFlowCtx.");
        this.addFieldToContext(context, "httpServletRequest", request);
        this.addFieldToContext(context, "httpServletResponse", (HttpServletResponse) entity.getChannelResponse());
        this.addRequiredDataToActionCtx(context, entity.getChannelRequestData());
        String sessionId;
        // A null or empty id is replaced by a generated alphanumeric code and written back to the
        // entity for later steps.
        if ((sessionId = (String) entity.getRequestValue("sessionId")) == null || "".equals(sessionId)) {
            sessionId = SessionIdGenerator.getAlphaUniqueCode();
            entity.setRequestValue("sessionId", sessionId);
        }

        this.addFieldToContext(context, "sessionId", sessionId);
        this.addFieldToContext(context, "transactionFlowName", flowName);
        if (!flow.updateContext(entity, context)) {
            ETPConstance.startMonitorObject(request, "updateContext=false.");
            request.setAttribute("transFlowCtx", context);
            // The rejected context is still exposed as transFlowCtx, while the null return tells
            // the caller nothing was executed.
            flow = null;
        } else {
            request.setAttribute("transFlowCtx", context);
            ETPConstance.startMonitorObject(request, "TransactionFlow.excute(" + context.getName() + ")");
            flow.execute(context);
        }

        return flow;
    }

    /**
     * Releases the session from the manager, then removes its copy by mode: affinity sessions stop
     * there, cookie sessions lose their etp_* HttpSession attributes, and persisted sessions are
     * deleted. The finally block detaches the channel session and calls the base prune even after
     * the early return or a failure.
     */
    @Override
    public void pruneCBISession(CBIEntity entity) throws ETPException {
        try {
            String sessionId = this.getSessionId(entity);
            String netType = (String) entity.getRequestValue("netType");
            CBISessMgr.getInstance().releaseSession(sessionId);
            if (CBISessMgr.isSessAffinity(sessionId, netType)) {
                return;
            }

            if (CBISessMgr.usingCookies(sessionId, netType)) {
                HttpSession session;
                (session = (HttpSession) entity.getChannelSession()).removeAttribute("etp_timeStamp");
                session.removeAttribute("etp_TID");
                session.removeAttribute("etp_expired");
                session.removeAttribute("etp_Type");
                session.removeAttribute("etp_context");
            } else if (CBISessMgr.isSessPersis(sessionId, netType)) {
                this.sessPersisMgr.delSession(sessionId);
            }
        } catch (Exception e) {
            // Failures are rethrown with only the original message.
            throw new ETPException(e.getMessage());
        } finally {
            entity.setChannelSession((Object) null);
            super.pruneCBISession(entity);
        }

    }

    /**
     * With a flow context, an in-session CBIRequestServlet adaptor that is not the no-session
     * servlet persists the session first; completion is then recorded and the context is closed
     * and detached. Without a flow context, completion is recorded by session id and the request's
     * currentPageId, ignoring any error.
     */
    @Override
    public void clear(CBIEntity entity) throws ETPException {
        try {
            Context flowContext;
            if ((flowContext = entity.getTransFlowContext()) != null) {
                IChannelAdaptor adaptor = entity.getChannelAdaptor();
                if (adaptor != null && CBIRequestServlet.class.isInstance(adaptor) && ChannelHandlerMgr.getInstance().runInSession(entity.getChannelType()) && !CBINoSessionRequestServlet.class.isInstance(adaptor)) {
                    ((CBIRequestServlet) adaptor).sessPersis(entity);
                }

                ValidateRequestService.getInstance().setCompleteTime(flowContext);
                flowContext.close();
                entity.setTransFlowContext((Context) null);
            } else {
                try {
                    HttpServletRequest request;
                    String sessionId = this.getSessionId(entity);
                    String pageId = (String) (request = (HttpServletRequest) entity.getChannelRequest()).getAttribute("currentPageId");
                    ValidateRequestService.getInstance().setCompleteTime(sessionId, pageId);
                } catch (Exception e) {
                    ;
                }
            }
        } catch (Exception e) {
            // The base clear still runs through finally after this exception is built.
            throw new ETPException("Exception in clear, sessionId:" + this.getSessionId(entity) + ": " + e.getMessage());
        } finally {
            super.clear(entity);
        }

    }

    /**
     * Seeds every action context with replyPage from the htmlClient.homePage setting and empty
     * defaults for parentContextName, htmlCltOp, ErrorFlag and errorMessages. sessionId,
     * currentPageId (from pageId) and errorPage are added only when present in the request data.
     */
    protected void addRequiredDataToActionCtx(Context context, KeyedCollection requestData) throws ETPException {
        this.addFieldToContext(context, "replyPage", (String) ETPConfigs.getETPConfigs().getSettings().getValueAt("htmlClient.homePage"));
        this.addFieldToContext(context, "parentContextName", "");
        this.addFieldToContext(context, "htmlCltOp", "");
        this.addFieldToContext(context, "ErrorFlag", "");
        this.addFieldToContext(context, "errorMessages", (Object) null);

        try {
            this.addFieldToContext(context, "sessionId", (String) requestData.getValueAt("sessionId"));
        } catch (ETPObjectNotFoundException e) {
            ;
        }

        try {
            this.addFieldToContext(context, "currentPageId", (String) requestData.getValueAt("pageId"));
        } catch (ETPObjectNotFoundException e) {
            ;
        }

        try {
            this.addFieldToContext(context, "errorPage", (String) requestData.getValueAt("errorPage"));
        } catch (ETPObjectNotFoundException e) {
            ;
        }

    }

    /**
     * Copies the request's pageId into the session's context; a missing pageId becomes an
     * ETPException naming the session.
     */
    protected void addPageIdToSessionCtx(String sessionId, KeyedCollection requestData) throws ETPException {
        Context sessContext = CBISessMgr.getInstance().getContextBySessionId(sessionId);

        String pageId;
        try {
            pageId = (String) requestData.getValueAt("pageId");
        } catch (ETPObjectNotFoundException e) {
            throw new ETPException("faild to get pageid when add to sessCtx,sessionId：" + sessionId + ", " + e.getMessage());
        }

        this.addFieldToContext(sessContext, "pageId", pageId);
    }

    /**
     * Any failure, including a missing htmlClient.filePath setting, is ignored and leaves the
     * session context unchanged.
     */
    protected void addRequiredDataToSessionCtx(String sessionId, HttpServletRequest request) {
        try {
            Context sessContext = CBISessMgr.getInstance().getContextBySessionId(sessionId);
            String pathInfo = request.getPathInfo();
            String filePath;
            String basePath = filePath = (String) ETPConfigs.getETPConfigs().getSettings().getValueAt("htmlClient.filePath");
            // A path info of null or "/" keeps the configured base. For example, "/web/" with
            // "/m" gives "/web/m/".
            if (pathInfo != null && pathInfo.length() > 1) {
                basePath = filePath + pathInfo.substring(1) + "/";
            }

            this.addFieldToContext(sessContext, "jspBasePath", basePath);
            // The raw path info is stored as well, including null when the request had none.
            this.addFieldToContext(sessContext, "extraPathInfo", request.getPathInfo());
        } catch (Exception e) {
            ;
        }

    }
}
