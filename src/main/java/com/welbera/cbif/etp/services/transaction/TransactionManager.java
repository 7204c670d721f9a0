package com.welbera.cbif.etp.services.transaction;

/**
 * 用于事务控制的manager接口
 * 
 */
public interface TransactionManager {
	/** 用于提交事务 */
	public void commit() throws TransactionException;

	/** 用于获取事务实例 */
	public ETPTransaction getTransaction(TransactionDefine def) throws TransactionException;

	/** 用于设置事务状态为只能回滚（不可提交） */
	public void setRollBackOnly() throws TransactionException;

	/** 用于回滚事务 */
	public void rollBack() throws TransactionException;
}
