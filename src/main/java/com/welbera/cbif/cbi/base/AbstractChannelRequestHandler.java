/*
 * Runs one channel request end to end through subclass hooks in a fixed order: pre-handling,
 * session creation for a logon (type 0), the transaction flow, a session-created notification for
 * a logon, then a response handler chosen per request or per channel. Failures become an error
 * response through the channel's configured response handler. The finally block lowers the online
 * counter, closes the flow context and, after a logout (type 2), prunes the session.
 */
package com.welbera.cbif.cbi.base;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectExistException;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.TransactionFlow;
import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;
import com.welbera.cbif.etp.session.CBISessEvent;
import com.welbera.cbif.etp.session.CBISessListener;
import com.welbera.cbif.etp.session.CBISessListenerImpl;
import com.welbera.cbif.etp.session.CBISessMgr;
import com.welbera.cbif.etp.session.ETPSessEstablishException;
import com.welbera.cbif.etp.session.ETPSessTimeOutException;
import com.welbera.cbif.util.StringUtil;

import javax.servlet.http.HttpSession;

public abstract class AbstractChannelRequestHandler implements IChannelRequestHandler {
	
	public AbstractChannelRequestHandler () {}

	public void handleChannelRequest(CBIEntity entity) throws ETPException {
		try 
		{
			// 在线用户数累加
			ETPConstance.onlineCountPlus();
			
			// Runs inside the try, so a failure here still produces an error response and reaches
			// the counter decrement in finally.
			preHandlerChannleRequest(entity);
			
			if(entity.getTrxType()==0) //登陆交易
			{
			    ETPConstance.logonCountPlus();
				try {
					// Any ETPException from session creation is rethrown as
					// ETPSessEstablishException, so the catch below prunes the session and undoes
					// logonCountPlus.
					creatCBISession(entity);
				}  catch (ETPException e) {
					throw new ETPSessEstablishException(e.getMessage());
				}	
			}
			
			//处理请求
			runTransactionFlow(entity);

			//保存监听Session统计信息
			if(entity.getTrxType()==0){ //当且仅当处理登陆交易后，执行sessionCreated方法

				// Only after a successful logon flow: the new session's data is looked up by the
				// id from getSessionId and handed to the listener.
				CBISessListener listenerImpl=new CBISessListenerImpl();
				//将此session中的属性暴露给他的Listener对象
				CBISessEvent se=new CBISessEvent(CBISessMgr.getInstance().getSessDataBySessionId((String)getSessionId(entity)));
				listenerImpl.sessionCreated(se);
			}
			
			// 处理响应：优先使用提交报文中指定的响应处理器，否则使用渠道配置的处理器
			IChannelResponseHandler responseHandler = null;
			try {
				// A request without a responseHandler field throws ETPObjectNotFoundException,
				// which the outer catch swallows so the channel default is used; an empty name
				// falls back the same way.
				String requestHandlerName = (String) entity.getChannelRequestData().getValueAt("responseHandler");
				if (!StringUtil.isNullorEmpty(requestHandlerName)) {
					ETPConstance.sendMessageToMonitor("服务响应类：" + requestHandlerName);
					try {
						// Loads the class without running static initializers and checks its type
						// before instantiating it, so a class that is not an
						// IChannelResponseHandler is rejected unconstructed. Any load, check or
						// construction error becomes a CBIChannelHandlerRegisteredException that
						// ends in the catch clauses at the end.
						Class<?> handlerClass = Class.forName(requestHandlerName, false, AbstractChannelRequestHandler.class.getClassLoader());
						if (!IChannelResponseHandler.class.isAssignableFrom(handlerClass)) {
							throw new ETPException("Class is not an IChannelResponseHandler: " + requestHandlerName);
						}
						responseHandler = (IChannelResponseHandler) handlerClass.newInstance();
					} catch (Exception e) {
						throw new CBIChannelHandlerRegisteredException("create channelResponseHandler error", "AbstractChannelRequestHandler.handleChannelRequest(CBIEntity)", "Fail to Create ChannelResponseHandler instance: " + e.getMessage());
					}
				}
			} catch (ETPObjectNotFoundException ex) {
			}
			if (responseHandler==null) {
				// Falls back to the response handler configured for the entity's channel type in
				// ChannelHandlerMgr.
				responseHandler = ChannelHandlerMgr.getInstance().getChannelHandler(entity.getChannelType()).getChannelResponseHandler();
			}			
			//进行响应处理
			responseHandler.handleChannelResponse(entity);
		}
		catch (ETPSessTimeOutException sessTimeOutEx) {
			// Timeouts and failed session setup both prune before reporting; only the timeout
			// passes status W to the monitor.
			pruneCBISession(entity);
			handlerException(entity, sessTimeOutEx, "W");
		}
		catch (ETPSessEstablishException sessEx) {
			pruneCBISession(entity);
			handlerException(entity, sessEx);
		}
		catch (Exception e) {
			handlerException(entity, e);
		} 
		finally{
			// 在线用户数累减
			ETPConstance.onlineCountReduce();
			
			// A logout (type 2) is pruned whether it succeeded or failed, after the flow context
			// is closed.
			clear(entity);
			if (entity.getTrxType()==2) { //登出交易
				pruneCBISession(entity);
			}
		}
	}
	
	public abstract void preHandlerChannleRequest(CBIEntity entity) throws ETPException;

	public abstract void creatCBISession(CBIEntity entity) throws ETPException;

	public void pruneCBISession(CBIEntity entity) throws ETPException {
		// The base version only lowers the logon counter that handleChannelRequest raises for each
		// logon.
		ETPConstance.logonCountReduce();
	}
	
	public abstract TransactionFlow runTransactionFlow(CBIEntity entity) throws ETPException, Exception;

	public void clear(CBIEntity entity) throws ETPException {
		// A missing flow context is skipped, so clear does nothing when no context was set.
		if (entity.getTransFlowContext() != null) {
			entity.getTransFlowContext().close();
		}
	}

	/**
	 * @param entity
	 *            持有渠道session引用的实体 @return渠道session的标识存根
	 */
	protected String getSessionId(CBIEntity entity) {
		// Gives null when the channel session is null or is neither an HttpSession nor a
		// CBISession, since instanceof is false for null.
		String sessionId = null;
		if (entity.getChannelSession() instanceof HttpSession)
			sessionId = ((HttpSession) entity.getChannelSession()).getId();
		else if (entity.getChannelSession() instanceof CBISession)
			sessionId = ((CBISession) entity.getChannelSession()).getSessionId();
		return sessionId;
	}

	/**
	 * 将请求环境加入请求流程环境
	 * @param taflowCtx
	 */
	protected void addFieldToContext(Context taflowCtx, String fieldName, Object fieldValue) throws ETPTypeDataException {
		try
		{
			// An existing name makes addValueAt throw ETPObjectExistException, and the value is
			// then overwritten. Unlike setRequestValue, type-data errors reach the caller, while a
			// not-found error on the overwrite is ignored.
			taflowCtx.addValueAt(fieldName, fieldValue);
		}
		catch (ETPObjectExistException e) {
			try
			{
				taflowCtx.setValueAt(fieldName, fieldValue);
			}
			catch (ETPObjectNotFoundException ne) {
			}
		}
	}
	
	protected void chainActionContext(Context taflowCtx, String sessionID) throws ETPException {
		// Only a context without a parent is chained, so repeated calls on the same context do
		// nothing; an unknown session id throws ETPException.
		if (taflowCtx.getParent() == null) {
			Context actionCtx = CBISessMgr.getInstance().getContextBySessionId(sessionID);
			if (actionCtx!=null)
				taflowCtx.chainTo(actionCtx);
			else
				throw new ETPException("Invalid session id: " + sessionID + ". Could not found the session context!");
		}
	}

	protected void handlerException(CBIEntity entity, Exception e) {
		try {
			// Uses the channel's configured handler, not one named in the request. Any failure,
			// including a missing channel handler, goes to reportFatalException, so no exception
			// leaves this method.
			IChannelResponseHandler responseHandler = ChannelHandlerMgr.getInstance().getChannelHandler(entity.getChannelType()).getChannelResponseHandler();
			responseHandler.handleResponseException(entity, e);
			ETPConstance.sendMessageToMonitor(e);
		} catch (Exception ex) {
			reportFatalException(ex);
		}
	}
	
	/**
	 * 在session超时后的异常处理
	 */
	protected void handlerException(CBIEntity entity, Exception e, String sessionStatus) {
		try {
			IChannelResponseHandler responseHandler = ChannelHandlerMgr.getInstance().getChannelHandler(entity.getChannelType()).getChannelResponseHandler();
			responseHandler.handleResponseException(entity, e);
			// Reports the message text with the session status instead of the exception object.
			ETPConstance.sendMessageToMonitor("->CBI", e.getMessage(), sessionStatus);
		} catch (Exception ex) {
			reportFatalException(ex);
		}
	}

	/**
	 * @param e
	 */
	private static void reportFatalException(Exception e) {
		// Reached when even the error response failed: wraps the message for the monitor and
		// prints the original exception to standard error.
		String errMsg = "Fatal Server Exception in the presentation handler, " + " No response sent to server." + "Exception:" + e.getMessage();
		ETPException etpEx = new ETPException(errMsg);
		ETPConstance.sendMessageToMonitor(etpEx);
		System.err.println(e);
	}
}
