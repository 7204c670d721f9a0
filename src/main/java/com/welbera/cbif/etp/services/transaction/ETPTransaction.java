/*
 * Base state for the transactions that the managers pass around: a rollback-only flag that the
 * manager's commit checks before committing, a new-transaction flag, and close() for subclasses to
 * free resources.
 */
package com.welbera.cbif.etp.services.transaction;

import java.io.Serializable;

public abstract class ETPTransaction implements Serializable {
	private boolean rollBackOnly=false;
	private boolean isNewTransaction=false;

	public boolean isNewTransaction() {
		return isNewTransaction;
	}

	public void setRollbackOnly(boolean value){
		this.rollBackOnly=value;
	}

	public boolean isRollbackOnly() {
		return rollBackOnly;
	}

	public void setNewTransaction(boolean isNewTransaction) {
		this.isNewTransaction = isNewTransaction;
	}

	public abstract void close();

}
