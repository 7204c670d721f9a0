/*
 * Exposes a transaction's steps as a map by name plus a list of names, and fixes negative result
 * codes.
 */
package com.welbera.cbif.etp.base;

import java.util.ArrayList;
import java.util.HashMap;

public interface Advice {
	
	HashMap<String, TransactionStep> getTransactionSteps();
	
	ArrayList<String> getTransactionStepNames();
	
	int Advice_Result_Failure = -1;
	
	int Advice_Result_Terminate = -2;
	
	int Advice_Result_Mistake = -3;
}
