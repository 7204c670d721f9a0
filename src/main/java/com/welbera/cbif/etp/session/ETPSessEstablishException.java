/*
 * ETPException subtype that getSession throws when a session cannot be rebuilt from stored data;
 * each constructor forwards to the matching ETPException constructor.
 */
package com.welbera.cbif.etp.session;

import com.welbera.cbif.etp.base.ETPException;

public class ETPSessEstablishException extends ETPException {

	private static final long serialVersionUID = 1L;

	public ETPSessEstablishException() {
		super();
	}

	public ETPSessEstablishException(String title) {
		super(title);
	}

	public ETPSessEstablishException(String title, String errLocal, String errMsgDesc1) {
		super(title, errLocal, errMsgDesc1);
	}
}
