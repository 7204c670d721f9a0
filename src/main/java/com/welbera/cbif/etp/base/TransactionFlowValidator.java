/*
 * Plug-in check that takes a context and returns an array of strings.
 */
package com.welbera.cbif.etp.base;

/**
 * 功能描述  交易验证接口.
 * <p>需要更多的验证逻辑时，可以实现该接口.</p>
 */
public interface TransactionFlowValidator {
	
	String[] validate(Context ctx);
}
