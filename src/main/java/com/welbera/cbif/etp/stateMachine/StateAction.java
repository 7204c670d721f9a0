/*
 * Defines the contract for the work a state runs on activation: execute acts on a Context, and the
 * owning state and state machine are set and read through the accessors.
 */
package com.welbera.cbif.etp.stateMachine;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPException;

public abstract interface StateAction {
	
	/**
	 * May throw any exception; ETPState.activate wraps it in a StateMachineException.
	 */
	public void execute(Context context) throws ETPException, Exception;
	/**
	 * 设置该活动所归属的状态
	 * @param state
	 */
	public void setState(State state);
	/**
	 * 返回该状态活动所归属的状态
	 * @return
	 */
	public State getState();
	/**
	 * 设置该活动所在状态所在状态机
	 * @param stateMachine
	 */
	public void setStateMachine(StateMachine stateMachine);
	/**
	 * 返回该活动所在状态所在状态机
	 * @return
	 */
	public StateMachine getStateMachine();
}
