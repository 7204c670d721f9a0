/*
 * Keeps a per-thread stack of ETPTransaction objects and another of ETPTransactionManager objects
 * in two ThreadLocals, so each thread sees only what it registered. The add methods create the
 * thread's list on first use and append to it. The single-item getters return the last entry, so
 * the most recently added transaction or manager is current. removeTransaction closes the
 * transaction before dropping it, while removeTransactionManager only drops the manager.
 */
package com.welbera.cbif.etp.services.transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * 事务管理类(该类中用threadlocal 保存事务交易，以便事务的统一管理)
 * 
 */
public class TransactionSynchronizer {
	/**
	 * Holds a raw List of ETPTransaction for the current thread, which stays null until that
	 * thread's first addTransaction.
	 */
	private static ThreadLocal transactions = new ThreadLocal();

	private static ThreadLocal transactionManagers = new ThreadLocal();

	/** 获取事务的基本信息
	 *   @return String 
	 * */
	public static String getTransactionInfos() {
		// Reports only the count, e.g. "Trx count: 2" after two addTransaction calls on this
		// thread.
		List trxs = (List) TransactionSynchronizer.transactions.get();
		StringBuffer strBuf = new StringBuffer();
		if (trxs != null)
			strBuf.append(new StringBuilder().append("Trx count: ").append(trxs.size()).toString());
		else {
			strBuf.append("Trx count: 0");
		}
		return strBuf.toString();
	}

	/**
	 * 添加事务
	 *   @param  transaction 
	 * */
	public static void addTransaction(ETPTransaction transaction) {
		// Null is ignored, so this method never puts null into the list.
		if (transaction == null) {
			return;
		}
		List trxs = (List) TransactionSynchronizer.transactions.get();
		// The list is created lazily and stored in the ThreadLocal, so later calls on the same
		// thread reuse it.
		if (trxs == null) {
			trxs = new ArrayList();
			TransactionSynchronizer.transactions.set(trxs);
		}
		trxs.add(transaction);
	}

	/**
	 * 添加事务管理者
	 *   @param  transactionManager 
	 * */
	public static void addTransactionManager(ETPTransactionManager transactionManager) {
		if (transactionManager == null) {
			return;
		}
		List trxsManagers = (List) TransactionSynchronizer.transactionManagers.get();
		if (trxsManagers == null) {
			trxsManagers = new ArrayList();
			TransactionSynchronizer.transactionManagers.set(trxsManagers);
		}
		trxsManagers.add(transactionManager);
	}

	/**
	 * 删除事务
	 *   @param  transaction 
	 * */
	public static void removeTransaction(ETPTransaction transaction) {
		List trxs = (List) TransactionSynchronizer.transactions.get();
		if (trxs == null) {
			return;
		}
		// Once the thread has a list, transaction must be non-null, because close() is called on
		// it even if it was never added.
		transaction.close();
		// List.remove drops only the first equal entry, so a transaction added twice needs two
		// removals.
		trxs.remove(transaction);
	}

	/**
	 * 删除事务管理者
	 *   @param  transactionManager 
	 * */
	public static void removeTransactionManager(ETPTransactionManager transactionManager) {
		List trxsManagers = (List) TransactionSynchronizer.transactionManagers.get();
		if (trxsManagers == null) {
			return;
		}
		trxsManagers.remove(transactionManager);
	}

	/** 检测是否有事务
	 *   @return  boolean 
	 * */
	public static boolean isHaveTransaction() {
		List trxs = (List) TransactionSynchronizer.transactions.get();
		// An empty list left behind after removals counts as having no transaction.
		if ((trxs != null) && (trxs.size() > 0)) {
			return true;
		}
		return false;
	}

	/** 检测是否有事务管理者
	 *   @return  boolean 
	 * */
	public static boolean isHaveTransactionManager() {
		List trxsManagers = (List) TransactionSynchronizer.transactionManagers.get();
		if ((trxsManagers != null) && (trxsManagers.size() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取事务
	 * @return List
	 */
	public static List getTransactions() {
		// Returns the thread's live list, or null if nothing was ever added on this thread;
		// changes to it alter the stack directly.
		return (List) TransactionSynchronizer.transactions.get();
	}

	/**
	 * 获取事务管理者
	 * @return List 
	 */
	public static List getTransactionManagers() {
		return (List) TransactionSynchronizer.transactionManagers.get();
	}

	/**
	 * 获取ETPTransaction事务操作
	 * @return ETPTransaction 
	 */
	public static ETPTransaction getTransaction() {
		List trxs = (List) TransactionSynchronizer.transactions.get();
		if (trxs == null) {
			return null;
		}
		if (trxs.size() > 0) {
			// The last element is the newest: after adding A then B this returns B, and after
			// removing B it returns A.
			return (ETPTransaction) trxs.get(trxs.size() - 1);
		}
		return null;
	}

	/**
	 * 获取ETPTransactionManager事务管理
	 * @return ETPTransactionManager 
	 */
	public static ETPTransactionManager getTransactionManager() {
		List trxsManagers = (List) TransactionSynchronizer.transactionManagers.get();
		if (trxsManagers == null) {
			return null;
		}
		if (trxsManagers.size() > 0) {
			// Same rule as getTransaction: the most recently added manager on this thread is
			// returned.
			return (ETPTransactionManager) trxsManagers.get(trxsManagers.size() - 1);
		}
		return null;
	}
}
