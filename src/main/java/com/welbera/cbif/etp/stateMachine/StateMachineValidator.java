package com.welbera.cbif.etp.stateMachine;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.TransactionFlowValidator;

/**
 * Flow validation runs only through xValidate, which also receives the session id and the state
 * machine id.
 */
public abstract class StateMachineValidator implements TransactionFlowValidator {

	// Receive the session associated and the stateMachine Id
	public abstract String[] xValidate(Context aInputContext, String sessionId, String aStateMachineId) throws Exception;
	
	//不支持 context级别的流程验证
	public String[] validate(Context aInputContext) {
		// Always null, whatever the context holds.
		return null;
	}
	
}
