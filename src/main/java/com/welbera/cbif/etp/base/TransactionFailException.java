/*
 * Marks a failed transaction step or flow and adds an optional display message to the ETPException
 * fields.
 */
package com.welbera.cbif.etp.base;

/**
 * 功能描述 事务失败异常子类.
 * <p></p>
 */
public class TransactionFailException extends ETPException{

	private static final long serialVersionUID = -2406644759820380794L;
	
	/**
	 * Null unless the four-argument constructor or setDispMsg sets it.
	 */
	private String dispMsg = null;

	public TransactionFailException(){
	}
	
	public TransactionFailException(String message){
		super(message);
	}

	public TransactionFailException(String title, String errLocal, String errMsg){
		super(title, errLocal, errMsg);
	}

	public TransactionFailException(String errorCode, String errorLocation, String errorTitle, String errorMsg){
		super(errorTitle, errorLocation, errorMsg);
		super.setCode(errorCode);
		
		// Looks up the display text by error code and falls back to the title when the lookup
		// returns null.
		this.dispMsg = ETPConstance.getResourceBoundErrorCode().getMessage(errorCode);
		if(this.dispMsg==null) this.dispMsg = errorTitle;
	}
	
	public void setDispMsg(String dispMsg){
		this.dispMsg=dispMsg;
	}
	
	public String getDisplayMessage(){
		return this.dispMsg;
	}
	

}
