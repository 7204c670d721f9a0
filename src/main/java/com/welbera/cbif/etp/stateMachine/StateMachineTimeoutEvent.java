/*
 * Event raised for a state machine; it carries its StateMachineInfo source, session id and type.
 * The machine's id is copied when the event is built, so it can be read without the source.
 */
package com.welbera.cbif.etp.stateMachine;

import com.welbera.cbif.etp.base.ETPEvent;

public class StateMachineTimeoutEvent extends ETPEvent {
	private String stateMachineId;
	private static final long serialVersionUID = -4676974674230858009L;

	public StateMachineTimeoutEvent(StateMachineInfo source, String sessionId, String type) {
		super(source, sessionId, type);
		// The source must not be null, because its id is read here.
		stateMachineId = source.getStateMachineId();
	}

	public String getStateMachineId() {
		return stateMachineId;
	}

	public void setStateMachineId(String stateMachineId) {
		this.stateMachineId = stateMachineId;
	}
}
