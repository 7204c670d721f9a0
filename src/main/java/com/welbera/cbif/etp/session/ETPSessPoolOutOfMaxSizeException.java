/*
 * An ETPException subtype with no fields or logic of its own; each constructor forwards its
 * arguments to the matching ETPException constructor.
 */
package com.welbera.cbif.etp.session;

import com.welbera.cbif.etp.base.ETPException;

public class ETPSessPoolOutOfMaxSizeException extends ETPException {

	private static final long serialVersionUID = 1L;

	public ETPSessPoolOutOfMaxSizeException() {
		super();
	}

	public ETPSessPoolOutOfMaxSizeException(String title) {
		super(title);
	}

	public ETPSessPoolOutOfMaxSizeException(String title, String errLocal, String errMsgDesc1) {
		super(title, errLocal, errMsgDesc1);
	}

}
