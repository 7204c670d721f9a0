package com.welbera.cbif.etp.base;

import com.welbera.cbif.etp.services.transaction.TransactionDefine;

/**
 * 所有要定义交易属性的类都实现该接口
 */
public interface ITransactionDefine {
    /** 
     * 获取事务定义
     */
    public TransactionDefine getTransactionDef();
}
