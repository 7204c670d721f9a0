/*
 * Gives before-advice names to ETPAdvice data: both getters return exactly what
 * getTransactionSteps and getTransactionStepNames return, the step map keyed by name and the list
 * of step names.
 */
package com.welbera.cbif.etp.base;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * ETPBeforeAdvice 模板的拦截前通知：<beforeAdvice id=".."> 下的交易步骤
 * </p>
 */
public class ETPBeforeAdvice extends ETPAdvice implements BeforeAdvice {

	private static final long serialVersionUID = 1L;

	public HashMap<String, TransactionStep> getBeforeTransactionSteps() {
		return getTransactionSteps();
	}

	public ArrayList<String> getBeforeTransStepNames() {
		return getTransactionStepNames();
	}
}
