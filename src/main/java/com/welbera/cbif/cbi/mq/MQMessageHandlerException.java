/*
 * Checked ETPException subtype for MQ message handling, whose constructors pass a message and an
 * optional code and subcode to the parent.
 */
package com.welbera.cbif.cbi.mq;

import com.welbera.cbif.etp.base.ETPException;

/**
 * MQ消息处理器处理MQ消息异常的异常类<br>
 */
public class MQMessageHandlerException extends ETPException{
	
	private static final long serialVersionUID = 1L;

	public MQMessageHandlerException(){
		super();
	}
	
	public MQMessageHandlerException(String msg){
		super(msg);		
	}
	
	public MQMessageHandlerException(String msg,String code,String subcode){
		super(msg,code,subcode);
	}

}
