/*
 * Exception for failures in transaction handling; the two-argument form attaches the cause through
 * initCause, and the three-argument form passes title, location and message to the base.
 */
package com.welbera.cbif.etp.services.transaction;

import com.welbera.cbif.etp.base.ETPException;

/**
 * 事务处理异常
 */
public class TransactionException extends ETPException {
	private static final long serialVersionUID = 1L;

	public TransactionException(String message) {
		super(message);
	}

	public TransactionException(String message, Throwable cause) {
		super(message);
		initCause(cause);
	}

	public TransactionException(String title, String errLocal, String errMsg) {
		super(title, errLocal, errMsg);
	}
}
