/*
 * Reacts to ETP events. fireEvent builds a fresh listener for each event. Session-timeout events
 * go to the session release path, state-machine-timeout events go to state-machine cleanup, and
 * every other type is ignored. Any ETPException raised by a handler is sent to the monitor with
 * its stack trace instead of reaching the caller.
 */
package com.welbera.cbif.etp.base;

import com.welbera.cbif.etp.session.CBISessMgr;
import com.welbera.cbif.etp.session.CBISessPersisMgrImpl;
import com.welbera.cbif.etp.session.ICBISessPersisMgr;
import com.welbera.cbif.etp.stateMachine.StateMachineManager;
import com.welbera.cbif.etp.stateMachine.StateMachineTimeoutEvent;

import java.util.Arrays;

public class ETPEventListener extends Service {

	@Override
	public void close() throws ETPException {
	}

	/**
	 * serial Version UID
	 */
	private static final long serialVersionUID = 1L;
	
	private ICBISessPersisMgr sessPersisMgr=new CBISessPersisMgrImpl();
	
	public static void fireEvent(ETPEvent etpEvent){
		try{
			ETPEventListener listener=new ETPEventListener();
			if(ETPEvent.TYPE_SESSTIMEOUT.equals(etpEvent.getType())){
				listener.handleCBISessTimeOutEvent(etpEvent);	
			} else if(!ETPEvent.TYPE_SESSLAZY.equals(etpEvent.getType())
					&& ETPEvent.TYPE_STATEMACHINETIMEOUT.equals(etpEvent.getType())){
				listener.handleStateMachineTimeoutEvent(etpEvent);
			}
		}catch(ETPException e){
			// Only ETPException is caught here, so runtime exceptions from a handler still
			// propagate to whoever fired the event.
			ETPConstance.sendMessageToMonitor(new ETPLog("FireEvent ERROR:"+Arrays.toString(e.getStackTrace())));
		}
	}
	
	@Override
	public void addElement(ETPObject element) throws ETPException {
	}

	private void handleStateMachineTimeoutEvent(ETPEvent event)throws ETPException{
		String sessionId=event.getSessionId();
		if(sessionId==null){
			throw new ETPException("sessionId is null when handleStateMachineTimeoutEvent!");
		}
		// An event of the right type that is not a StateMachineTimeoutEvent instance passes the
		// null check and is then ignored, because the state machine id comes only from that
		// subclass.
		if(StateMachineTimeoutEvent.class.isInstance(event)){
			StateMachineTimeoutEvent smtEvent=(StateMachineTimeoutEvent)event;
			StateMachineManager.getInstance().removeStateMachineInfo(smtEvent.getSessionId(),smtEvent.getStateMachineId(),true);		
			ETPConstance.sendMessageToMonitor("->STATEMACHINE","Statemachine timeOut: sessionId ["+smtEvent.getSessionId()+"] and statemachineId ["+smtEvent.getStateMachineId()+"]");
		}
	}
	
	/**
	 * when cbi session time out ,call this method, this releases the
	 * session and, when it is persisted without affinity or cookies,
	 * deletes the persisted copy
	 * @param event
	 * @throws ETPException
	 */
	private void handleCBISessTimeOutEvent(ETPEvent event)throws ETPException{
		//get cbisess object
		String sessionId=event.getSessionId();
		if(sessionId==null){
			throw new ETPException("sessionId is null when handleCBISessTimeOutEvent!");
		}
		String netType = null;
		// netType falls back to an empty string when no context exists or the lookup throws
		// ETPObjectNotFoundException. It is read before releaseSession and then passed to all
		// three checks below.
		try{
			Context context = CBISessMgr.getInstance().getContextBySessionId(sessionId);
			netType = context == null ? "" : (String) context.getValueAt("netType");
		}catch(ETPObjectNotFoundException e){
			netType = "";
		}
		CBISessMgr.getInstance().releaseSession(event.getSessionId());
		// The persisted copy is deleted only when this sessionId and netType use neither affinity
		// nor cookies and are marked as persisted.
		if(!CBISessMgr.isSessAffinity(sessionId, netType) && !CBISessMgr.usingCookies(sessionId, netType)
				&& CBISessMgr.isSessPersis(sessionId, netType)){			
			sessPersisMgr.delSession(sessionId);
		}
	}
	
	public String getExtenedAttributeStr() {
		return null;
	}
	public String getChildElementStr() {
		return null;
	}
	

}
