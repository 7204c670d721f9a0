/*
 * ETPException subtype the session store throws when a connection, database step or serialization
 * fails; each constructor forwards to ETPException unchanged.
 */
package com.welbera.cbif.etp.session;

import com.welbera.cbif.etp.base.ETPException;

public class ETPSessPersisException extends ETPException {

	private static final long serialVersionUID = 1L;

	public ETPSessPersisException() {
		super();
	}

	public ETPSessPersisException(String title) {
		super(title);
	}

	public ETPSessPersisException(String title, String errLocal, String errMsgDesc1) {
		super(title, errLocal, errMsgDesc1);
	}
}
