/*
 * Adds to Advice a separate map and name list for before-steps.
 */
package com.welbera.cbif.etp.base;

import java.util.ArrayList;
import java.util.HashMap;

public interface BeforeAdvice extends Advice{
	
	HashMap<String, TransactionStep> getBeforeTransactionSteps();
	
	ArrayList<String> getBeforeTransStepNames();
}
