/*
 * Creates, uses and releases TCP/IP sessions and runs the named transaction flow for each request.
 * creatCBISession builds a context named by sessionCtx or by the session configuration, chains it
 * under its parent or the root, and registers it with CBISessMgr, undoing its work on failure.
 * runTransactionFlow looks up the flow by transactionFlowName and branches on the transaction
 * type. The session branch checks and chains the session before running the same no-session
 * routine, which unformats trxData, updates the context, executes the flow and attaches the output
 * format. pruneCBISession releases the session and always detaches it from the entity.
 */
package com.welbera.cbif.cbi.tcpip;

import com.welbera.cbif.cbi.base.AbstractChannelRequestHandler;
import com.welbera.cbif.cbi.base.CBICreateSessionException;
import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.base.CBIInvalidRequestException;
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
import com.welbera.cbif.etp.session.ETPSessEstablishException;

/**
 * TCP/IP渠道请求处理
 * @Filename: TCPIPChannelRequestHandler.java
 *
 */

public class TCPIPChannelRequestHandler extends AbstractChannelRequestHandler{

    /**
     * 构造函数
     */
    public TCPIPChannelRequestHandler() {
        super();
    }

    public void creatCBISession(CBIEntity entity) throws ETPException {

        // Both start as null so the failure handler can tell how far creation got before undoing
        // it.
        String sessionId = null;
        Context actionContext = null;

        try {
            // 获取netType
            String netType = (String) entity.getChannelRequestData().getValueAt(
                    "netType");
            // A missing netType becomes "", so the configuration key below is then plain
            // "sessionContext".
            if (netType == null) {
                netType = "";
            }

            // 获取sessionContext
            String sessionContext = null;
            // A missing or unreadable sessionCtx entry is treated the same as a blank one.
            try {
                sessionContext = (String) entity.getChannelRequestData()
                        .getValueAt("sessionCtx");
            } catch (Exception e) {
                // ignore
            }
            // Falls back to the session configuration key "sessionContext" plus netType; for
            // netType "01" that is "sessionContext01".
            if (sessionContext == null
                    || "".equals(sessionContext.trim())) {
                try {
                    // 根据netType从会话配置获取sessionContext
                    sessionContext = (String) ETPConfigs.getETPConfigs()
                            .getSessionConfigs().getValueAt(
                                    "sessionContext" + netType);
                } catch (ETPObjectNotFoundException e1) {
                    ETPConstance.sendMessageToMonitor("->CBI",
                            new ETPException(
                                    "context name not found for create sessiondata"
                                            + e1.getMessage()));

                    throw new ETPException(
                            "context name not found for create sessiondata"
                                    + e1.getMessage());
                }
            }

            actionContext = ETPObjectFactory.getETPObjectFactory()
                    .getContext(sessionContext);

            //获取sessionId
            sessionId = this.getSessionId(entity);
            ETPConstance.sendMessageToMonitor("->CBI",
                    "creatCBISession sessionId::" + sessionId);
            
            // The generated id is stored under "sessionId", the same key the request's own field
            // uses.
            entity.setRequestValue("sessionId" , sessionId);
            
            actionContext.setSessionId(sessionId);

            try {
                // setValueAt fails when the key is absent, so the value is then added instead; an
                // exists error from that add is ignored.
                actionContext.setValueAt("netType",
                        netType);
            } catch (ETPObjectNotFoundException ex) {
                try {
                    actionContext.addValueAt("netType",
                            netType);
                } catch (ETPObjectExistException ex1) {
                }
            }
            // Chains to the named parent context when one is configured, otherwise to the root
            // context.
            if (actionContext.getParentCtxName() != null
                    && actionContext.getParentCtxName().trim().length() != 0) {
                actionContext.chainTo(Context.getRoot().getContextByName(
                        actionContext.getParentCtxName()));
            } else {
                actionContext.chainTo(Context.getRoot());
            }

            // 创建会话
            CBISessData sessData = new CBISessData(sessionId, netType, System
                    .currentTimeMillis(), null, actionContext, null);
            sessData.setSessObj(entity.getChannelSession());
            // Registration is the last step, so the cleanup below only finds a registered session
            // if this call succeeded.
            CBISessMgr.getInstance().createSession(sessData);
        } catch (Exception e) {
            Context sessContext = null;
            // With an id, any registered session is released and its context closed; a failure
            // there is only logged.
            if (sessionId != null) {
                try {
                    sessContext = CBISessMgr.getInstance()
                            .getContextBySessionId(sessionId);
                    CBISessMgr.getInstance().releaseSession(sessionId);
                    sessContext.close();
                } catch (Exception ex) {
                    ETPConstance.sendMessageToMonitor("->CBI",
                            "remove appliction context failure,sessionId"
                                    + sessionId + ",exception:"
                                    + ex.getMessage(), ETPConfigs.getETPConfigs().getTID());
                }
            }
            // actionContext is closed separately unless it is the same object just closed through
            // the session manager.
            if (actionContext != null && actionContext != sessContext) {
                try {
                    actionContext.close();
                } catch (Exception ex) {
                }
            }
            throw new CBICreateSessionException(
                    "Create CBISession Fail",
                    "TCPIPChannelRequestHandler:creatCBISession()",
                    e.getMessage());
        }
        return;
    }

    public void preHandlerChannleRequest(CBIEntity entity) throws ETPException {

    }

    public TransactionFlow runTransactionFlow(CBIEntity entity)
            throws ETPException, Exception {
        TransactionFlow transactionFlow = null;
        Context transactionContext = null;

        String transName = "";
        transName = (String) entity.getChannelRequestData().getValueAt(
                "transactionFlowName");

        // A blank or missing flow name is rejected before any lookup.
        if (transName == null || "".equals(transName.trim())) {
            throw new CBIInvalidRequestException(
                    "InputStream or param[transName] is null");
        }

        // Flow lookup and context retrieval are serialized on this handler instance.
        synchronized (this) {

            transactionFlow = ETPObjectFactory.getETPObjectFactory()
                    .getTransactionFlow(transName);

            if (transactionFlow == null) {
                throw new ETPException("Failed to get transactionFlow ["
                        + transName + "].");
            }

            transactionContext = transactionFlow.getContext();

        }

        // 处理没有SESSION的情况下的TRANSACTION
        if (entity.getTrxType() == AbstractTCPIPInputHandler.trxType_No_Session) {
            return runNoSessionTransactionFlow(entity, transactionFlow,
                    transactionContext);
        } else {
            return runSessionTransactionFlow(entity, transactionFlow,
                    transactionContext);
        }
    }

    /**
     * 运行没有会话状态的交易流。
     * 
     * @param entity
     *            - 渠道交易实体
     * @param transactionFlow
     *            - 交易流对象
     * @param transactionContext
     *            - 交易流上下文
     * @return TransactionFlow - 运行结果
     * @throws ETPException
     * @throws Exception
     */
    public TransactionFlow runNoSessionTransactionFlow(CBIEntity entity,
            TransactionFlow transactionFlow, Context transactionContext)
            throws ETPException, Exception {
        FormatElement inputFormat = null;
        FormatElement outputFormat = null;
        String outputFormatName = "";
        // The flow context is attached to the entity before any formatting or execution.
        entity.setTransFlowContext(transactionContext);
        String netType = (String) entity.getChannelRequestData().getValueAt("netType");
        Object trxData = (Object) entity.getChannelRequestData().getValueAt(
                "trxData");

        // 获取输入格式,尝试从上下文中获取,如果取不到,尝试从会话配置中获取
        try {
            // The input format name comes first from the flow context; if that fails, the session
            // configuration key "sessionTcpipInputFmt" plus netType is tried, for example
            // "sessionTcpipInputFmt01".
            inputFormat = transactionFlow.getFormatElement((String) transactionContext
                    .getValueAt("inputFormatName"));
        } catch (Exception e) {
            inputFormat = null;
        }
        if (inputFormat == null) {
            try {
                inputFormat = transactionFlow
                        .getFormatElement((String) ETPConfigs.getETPConfigs()
                                .getSessionConfigs().getValueAt("sessionTcpipInputFmt"+netType));
            } catch (Exception e) {
                ETPConstance.sendMessageToMonitor(
                        "->CBI", e);

            }
        }

        // 获取输出格式
        try {
            // The output format is resolved the same way, falling back to "sessionTcpipOutputFmt"
            // plus netType; failures leave it null and are only logged.
            outputFormatName = (String) transactionContext
                    .getValueAt("outputFormatName");
            outputFormat = transactionFlow.getFormatElement(outputFormatName);
        } catch (Exception e) {
            outputFormat = null;
        }

        if (outputFormat == null) {
            try {
                outputFormatName = (String) ETPConfigs.getETPConfigs()
                        .getSessionConfigs().getValueAt("sessionTcpipOutputFmt"+netType);
                outputFormat = transactionFlow
                        .getFormatElement(outputFormatName);
            } catch (Exception e) {
                ETPConstance.sendMessageToMonitor(
                        "->CBI", e);
            }
        }

        // 参数不为空且定义了输入域的情况下更新上下文
        if (trxData != null && inputFormat != null) {
            inputFormat.unformat(trxData, transactionContext);
        }

        // 更新上下文
        if (!transactionFlow.updateContext(entity, transactionContext)) {
            // 更新上下文失败
            transactionFlow = null;
        } else {
            // 运行交易流
            transactionFlow.execute(transactionContext);
            // 把输出格式元素加到上下文
            if (outputFormat != null) {
                // The output format is attached under its name only after a successful execution.
                transactionContext.addFormatElement(outputFormatName,
                        outputFormat);
            }
        }

        return transactionFlow;
    }

    /**
     * 
     * @param entity
     *            - 渠道交易实体
     * @param transactionFlow
     *            - 交易流对象
     * @param transactionContext
     *            - 交易流上下文
     * @return TransactionFlow - 运行结果
     * @throws ETPException
     * @throws Exception
     */
    public TransactionFlow runSessionTransactionFlow(CBIEntity entity,
            TransactionFlow transactionFlow, Context transactionContext)
            throws ETPException, Exception {

        // 校验Session的有效性
        String sessionId = (String) entity.getChannelRequestData().getValueAt(
                "sessionId");
        // A session that is unknown or expired fails the request before the flow runs.
        if (CBISessMgr.getInstance().getSessDataBySessionId(sessionId) == null
                || CBISessMgr.getInstance().getSessDataBySessionId(sessionId)
                        .isExpired()) {
            throw new ETPSessEstablishException("The session:" + sessionId
                    + " has expired or unknow!");
        }
        ETPConstance.sendMessageToMonitor(
                "->CBI", "Session[" + sessionId
                        + "] Check: OK.");

        // A failure to chain the session context is logged and the flow still runs.
        try {
            chainActionContext(transactionContext, sessionId);
        } catch (ETPException pe) {
            ETPConstance.sendMessageToMonitor(
                    "->CBI", pe, ETPConfigs
                            .getETPConfigs().getTID());
        }

        transactionContext.setSessionId(sessionId);

        // 运行交易流
        TransactionFlow transResult = runNoSessionTransactionFlow(entity,
                transactionFlow, transactionContext);

        // session超时更新
        if (entity.getTrxType() != AbstractTCPIPInputHandler.trxType_LogOff
                && CBISessMgr.getInstance().getSessDataBySessionId(sessionId) != null) {
            CBISessMgr.getInstance().getSessDataBySessionId(sessionId)
                    .setTimeStamp(System.currentTimeMillis());
        }

        return transResult;
    }

    public void pruneCBISession(CBIEntity entity) throws ETPException {
        String sessionId = null;
        try {
            // Any failure in lookup or release is rethrown as an ETPException carrying only the
            // message.
            sessionId = this.getSessionId(entity);
            CBISessMgr.getInstance().releaseSession(sessionId);
        } catch (Exception e) {
            throw new ETPException(e.getMessage());
        } finally {
            // Runs even on failure, so the entity always loses its session and the parent cleanup
            // always happens.
            entity.setChannelSession(null);
            super.pruneCBISession(entity);
        }
    }

}
