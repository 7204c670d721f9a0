/*
 * Checked ETPException subtype with no behaviour of its own; each constructor forwards nothing, a
 * message, or three strings to ETPException.
 */
package com.welbera.cbif.cbi.base;

import com.welbera.cbif.etp.base.ETPException;

public class CBIChannelValidateException extends ETPException {

	private static final long serialVersionUID = -932963159191530630L;

	public CBIChannelValidateException() {
		super();
	}

	public CBIChannelValidateException(String ms) {
		super(ms);
	}
	
	public CBIChannelValidateException(String ms, String cl, String reason) {
		super(ms, cl, reason);
	}

}
