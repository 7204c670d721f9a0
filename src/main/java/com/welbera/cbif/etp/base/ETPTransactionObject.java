/*
 * Base for configured objects that carry a transaction setting. instantiatedObject reads the
 * transactionType attribute of the XML node and stores a TransactionDefine built from it.
 * getTransactionDef then exposes that setting through ITransactionDefine.
 */
package com.welbera.cbif.etp.base;

import com.welbera.cbif.etp.services.transaction.TransactionDefine;

import org.w3c.dom.Node;

/**
 * ETPTransactionObject抽象类，该类为要定义交易属性的类的父类
 */
public abstract class ETPTransactionObject extends ETPObject implements ITransactionDefine{
    private TransactionDefine transactionDef;

    /**
     * Child elements are ignored; only the node's attribute matters for this base.
     */
    @Override
    public void addElement(ETPObject elementObj) throws ETPException {}

    @Override
    public ETPObject instantiatedObject(Node objNode) throws ETPException {
        /**
         * 获取XML定义中配置的transactionType属性,0->REQUIRED,1->NEW,2->NONE
         */
        String transactionType = this.getNodeAttributeValue(objNode, "transactionType");
        // A missing or empty attribute leaves transactionDef as it was: null unless
        // setTransactionDef was called.
        if(transactionType!=null&&!"".equals(transactionType)){
            try{
                // Non-numeric text such as "1a" goes to the NumberFormatException branch. A number
                // outside 0..2, such as 3, throws from inside the try; since that is not a
                // NumberFormatException, it goes straight to the caller with the same message.
                int type = Integer.valueOf(transactionType);
                if(type<0||type>2){
                    throw new ETPException("ETPTransactionObject catched exception.",
                            "ETPTransactionObject.instantiatedObject(Node)",
                            "ETPTransactionObject 's transactionType must be value of [0] or [1] or [2],(Note:0->Requried;1->New;2->None).");
                }
                transactionDef = new TransactionDefine(type);
            }catch(NumberFormatException e){
                throw new ETPException("ETPTransactionObject catched exception.",
                        "ETPTransactionObject.instantiatedObject(Node)",
                        "ETPTransactionObject 's transactionType must be value of [0] or [1] or [2],(Note:0->Requried;1->New;2->None).");
            }
        }
        // Configures and returns this instance instead of creating a new object.
        return this;
    }

	public void setTransactionDef(TransactionDefine transactionDef) {
		this.transactionDef = transactionDef;
	}

	public TransactionDefine getTransactionDef() {
		return transactionDef;
	}
}
