package com.welbera.cbif.etp.services.transaction;

import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.Service;

import java.io.Serializable;

/**
 * 内部事务管理器
 * @see com.welbera.cbif.etp.services.transaction.TransactionManager
 *
 */
public abstract class ETPTransactionManager extends Service implements
		TransactionManager ,Serializable{
		
	/**
	 * 获得管理某种数据源的事务
	 * @param trxDef 动态配置定义
	 * @return 事务
	 * @throws TransactionException 事务异常
	 */
	public ETPTransaction getTransaction(TransactionDefine trxDef) throws TransactionException{
		if(trxDef == null){
			return null;
		}
		// This is read before branching so that type 0 can reuse it. Type 1 discards it and always
		// starts a fresh transaction.
		ETPTransaction transaction = TransactionSynchronizer.getTransaction();
		//事务类型1：总是创建新事务
		if (1 == trxDef.getTrxType() ) {
			//创建新事务
			transaction =this.doGetTransaction(trxDef);
			// doBegin runs before the transaction is registered, so if it throws, the thread's
			// current transaction stays unchanged.
			this.doBegin(transaction);
			//更新当前线程的Transaction;
			TransactionSynchronizer.addTransaction(transaction);	
			return transaction;
		}else if(trxDef.getTrxType()==0){
			//如果存在事务，则返回当前事务，否则创建新的事务
			if(transaction != null){
				return transaction;
			}
			//创建新的事务
			transaction =this.doGetTransaction(trxDef);
			this.doBegin(transaction);
			//更新当前线程的Transaction;
			TransactionSynchronizer.addTransaction(transaction);
		}
		// Any trxType other than 0 or 1 creates nothing and returns the thread's existing
		// transaction, which may be null.
		return transaction ;
	}
	
	/**
	 * 获得管理指定数据源的事务
	 * @param trxDef
	 * @param dataSourceId
	 * @return
	 * @throws TransactionException
	 */
	public ETPTransaction getTransaction(TransactionDefine trxDef,String dataSourceId) throws TransactionException{
		if(trxDef == null){
			return null;
		}
		ETPTransaction transaction = TransactionSynchronizer.getTransaction();
		//事务类型0：如果存在事务，则返回当前事务
		if(trxDef.getTrxType()== 0){
			// In this form every type except 0 creates a new transaction bound to dataSourceId.
			// Type 0 also creates one when the thread has no transaction.
			if (transaction != null ) {
				return transaction ;
			}
		}
		
		//创建新的事务
		transaction =this.doGetTransaction(trxDef,dataSourceId);
		this.doBegin(transaction);
		//更新当前线程的Transaction;
		TransactionSynchronizer.addTransaction(transaction);
		return transaction ;
	}
	
	/**
	 *  获得管理某种数据源的事务
	 * @param trxDef 动态配置定义
	 * @return 事务
	 * @throws TransactionException
	 */
	public abstract ETPTransaction doGetTransaction(TransactionDefine trxDef) throws TransactionException;
	
	/**
	 *  获得管理指定某种数据源的事务
	 * @param trxDef
	 * @param dataSourceId
	 * @return
	 * @throws TransactionException
	 */
	public abstract ETPTransaction doGetTransaction(TransactionDefine trxDef,String dataSourceId) throws TransactionException;
	
	/**
	 * 执行事务的前期准备，例如：启动事务
	 * @throws TransactionException
	 */
	public abstract void doBegin(ETPTransaction transaction) throws TransactionException;
	
    /**
     * The thread's current transaction is passed on even when it is null, and each subclass
     * decides how to treat null.
     */
    public void setRollBackOnly() throws TransactionException {
		ETPTransaction transaction = TransactionSynchronizer.getTransaction();
		this.doSetRollBackOnly(transaction);
	}	
	
	/**
	 * 将事务设为rollbackOnly状态。
	 * @throws TransactionException
	 */
	public abstract void doSetRollBackOnly(ETPTransaction transaction) throws TransactionException;
	
    public abstract void doCommit(ETPTransaction transaction)throws TransactionException ;
    
    public abstract void doRollBack(ETPTransaction transaction) throws TransactionException;    
	
	
	/**
	 * 提交当前线程中的事务
	 */
	public void commit() throws TransactionException{
		// With no current transaction, commit is a no-op.
		ETPTransaction transaction = TransactionSynchronizer.getTransaction();
		if(transaction == null){
			return ;
		}
		this.commit(transaction);
	}	
	/**
	 * 回滚当前线程中的事务
	 */
	public void rollBack() throws TransactionException{
		ETPTransaction transaction = TransactionSynchronizer.getTransaction();
		if(transaction == null){
			return ;
		}
		this.rollBack(transaction);
	}		
	
	/**
	 * 提交指定的事务
	 */
	public void commit(ETPTransaction transaction) throws TransactionException{
		// A rollback-only transaction is rolled back instead of committed, and rollBack then
		// removes it from the thread.
		if(transaction == null){
			return ;
		}
		//发送Debug信息
		ETPConstance.sendMessageToMonitor("->SERVICE", "commit current transaction...","I");	
		
		//检查当前事务是否为RollBackOnly
		if(transaction.isRollbackOnly()==true ){
			//回滚当前事务
			this.rollBack(transaction);
		} else {
			//提交当前事务
			try{
			    // A failed commit is reported to the monitor and rethrown. The
			    // transaction is removed from the thread whether or not the commit succeeded.
			    this.doCommit(transaction);
			}catch(Exception e){
				ETPConstance.sendMessageToMonitor("->SERVICE", "Failed to commit the transaction:"+e.getMessage(),"E");
				throw e;
			}finally {
				//当前事务处理完毕,从正在处理的Transaction中删除
				TransactionSynchronizer.removeTransaction(transaction);
			}
		}
	}

	/**
	 * 回滚指定的事务
	 */
	public void rollBack(ETPTransaction transaction) throws TransactionException {
		if(transaction == null){
			return ;
		}
		//发送Debug信息
		ETPConstance.sendMessageToMonitor("->SERVICE", "rollback current transaction...","I");	
		
		//回滚当前事务
		try{
		    // Unlike commit, failures go only to the monitor, and the finally block always
		    // removes the transaction from the thread.
		    this.doRollBack(transaction);
		}catch(Exception e){
			ETPConstance.sendMessageToMonitor("->SERVICE", "Failed to rollback the transaction:"+e.getMessage(),"E");
		}finally {
			//当前事务处理完毕,从正在处理的Transaction中删除
			TransactionSynchronizer.removeTransaction(transaction);
		}
	}		


}
