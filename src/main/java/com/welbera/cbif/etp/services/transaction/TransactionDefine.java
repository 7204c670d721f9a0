/*
 * Serializable holder for a transaction mode, compared against the three TRX_ int constants; the
 * no-argument constructor leaves it at TRX_REQUIRED.
 */
package com.welbera.cbif.etp.services.transaction;

import java.io.Serializable;

public class TransactionDefine implements Serializable {
	private static final long serialVersionUID = -2265740653201961583L;

	public static final int TRX_REQUIRED = 0;

	public static final int TRX_REQUIRE_NEW = 1;

	public static final int TRX_NONE = 2;

	private int trxType = TRX_REQUIRED;

	public TransactionDefine() {

	}

	/**
	 * Any int is stored without a range check, including values outside the three constants.
	 */
	public TransactionDefine(int trxType) {
		this.trxType = trxType;
	}

	public int getTrxType() {
		return trxType;
	}

	public void setTrxType(int trxType) {
		this.trxType = trxType;
	}
}
