package com.welbera.cbif.etp.base;

import java.util.EventObject;

/**
 * <p>
 * ETPEvent is the class of event can be triggered
 * </p>
 */

public class ETPEvent extends EventObject {

	private static final long serialVersionUID = -6844263276408946299L;
	
	/**
	 * ETPEventListener matches these values with equals, so changing a value changes which events
	 * get handled.
	 */
	public static final String TYPE_SESSLAZY="lazy";
	public static final String TYPE_SESSTIMEOUT="sesionTimeout";
	public static final String TYPE_STATEMACHINETIMEOUT="stateMachineTimeout";
	public static final String TYPE_LOGEVENT="logEvent";
	
	public static final String TYPE_TRANSFlOE_START="transFlowStart";
		
	private String type;
	private String sessionId;
	

	public ETPEvent(Object source) {
		super(source);
	}
	
	public ETPEvent(Object source,String type){
		super(source);
		this.type=type;
	}
	
	public ETPEvent(Object source,String sessionId,String type){
		this(source,type);
		// The listener handlers need sessionId; a null one makes them throw.
		this.sessionId=sessionId;
	}
	
	/**
	 * get type of this event
	 * @return
	 */
	public String getType() {
		return type;
	}

	/**
	 * set type of this event
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	
}
