/*
 * JTA variant of ETPTransaction that only holds the UserTransaction given at construction; close
 * does nothing.
 */
package com.welbera.cbif.etp.services.transaction;

import javax.transaction.UserTransaction;

/**
 * JTA事务类，持有JNDI中取得的UserTransaction
 * @see com.welbera.cbif.etp.services.transaction.ETPTransaction
 *
 */
public class JTATransaction extends ETPTransaction {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is not serialized and is null in a deserialized copy.
	 */
	private transient UserTransaction userTransaction;

	public JTATransaction(UserTransaction userTransaction) {
		this.userTransaction = userTransaction;
	}

	public UserTransaction getUserTransaction() {
		return userTransaction;
	}

	/**
	 * UserTransaction由容器管理，没有需要释放的资源
	 */
	public void close() {
	}
}
