/*
 * Checked error raised when a channel's handler configuration is missing or a configured handler
 * or bean class cannot be loaded or created.
 */
package com.welbera.cbif.cbi.base;

import com.welbera.cbif.etp.base.ETPException;

/**
 * 
 *  渠道请求适配内部异常
 */
public class CBIChannelHandlerRegisteredException extends ETPException {
	private static final long serialVersionUID = 1L;

	public CBIChannelHandlerRegisteredException() {
		super();
	}

	public CBIChannelHandlerRegisteredException(String ms) {
		super(ms);
	}
	
	public CBIChannelHandlerRegisteredException(String ms, String cl, String reason) {
		super(ms, cl, reason);
	}
	
}
