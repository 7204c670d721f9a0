/*
 * ETPException subtype with no extra state or logic; constructors forward their arguments directly
 * to ETPException.
 */
package com.welbera.cbif.cbi.base;

import com.welbera.cbif.etp.base.ETPException;

public class CBIFileUploadException extends ETPException {
	private static final long serialVersionUID = 6671750909590072168L;

	public CBIFileUploadException() {
		super();
	}

	public CBIFileUploadException(String ms) {
		super(ms);
	}
	
	public CBIFileUploadException(String ms, String cl, String reason) {
		super(ms, cl, reason);
	}
}
