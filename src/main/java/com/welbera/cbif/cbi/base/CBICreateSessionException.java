/*
 * ETPException subtype adding no behaviour; its constructors pass their arguments unchanged to the
 * matching ETPException constructor.
 */
package com.welbera.cbif.cbi.base;

import com.welbera.cbif.etp.base.ETPException;

public class CBICreateSessionException extends ETPException {

	private static final long serialVersionUID = -564779004712505081L;

	public CBICreateSessionException() {
		super();
	}

	public CBICreateSessionException(String ms) {
		super(ms);
	}
	
	public CBICreateSessionException(String ms, String cl, String reason) {
		super(ms, cl, reason);
	}

}
