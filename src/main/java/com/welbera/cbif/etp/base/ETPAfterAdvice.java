/*
 * Gives after-advice names to ETPAdvice data: both getters return exactly what getTransactionSteps
 * and getTransactionStepNames return, the step map keyed by name and the list of step names.
 */
package com.welbera.cbif.etp.base;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * ETPAfterAdvice 模板的拦截后通知：<afterAdvice id=".."> 下的交易步骤
 * </p>
 */
public class ETPAfterAdvice extends ETPAdvice implements AfterAdvice {

	private static final long serialVersionUID = 1L;

	public HashMap<String, TransactionStep> getAfterTransactionSteps() {
		return getTransactionSteps();
	}

	public ArrayList<String> getAfterTransStepNames() {
		return getTransactionStepNames();
	}
}
