/*
 * Exception for formatting and parsing failures, whose three constructors each pass their
 * arguments to the matching ETPException constructor.
 */
package com.welbera.cbif.etp.formats;

import com.welbera.cbif.etp.base.ETPException;

/**
 * <h1>FormatException</h1>
 *
 * 信息格式化异常
 */
public class FormatException extends ETPException {
	private static final long serialVersionUID = -5089298135910832647L;

	public FormatException(){
		super();
	}
	
	public FormatException(String message){
		super(message);
	}
	
	public FormatException(String title, String errLocal, String errMsg){
		super(title, errLocal, errMsg);
	}
}
