/*
 * Adds to Advice a separate map and name list for after-steps.
 */
package com.welbera.cbif.etp.base;

import java.util.ArrayList;
import java.util.HashMap;

public interface AfterAdvice extends Advice{
	
	HashMap<String, TransactionStep> getAfterTransactionSteps();
	
	ArrayList<String> getAfterTransStepNames();
}
