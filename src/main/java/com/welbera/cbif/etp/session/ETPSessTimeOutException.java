/*
 * An ETPException subtype that adds no state or behavior; its three constructors forward straight
 * to the matching ETPException constructors.
 */
package com.welbera.cbif.etp.session;

import com.welbera.cbif.etp.base.ETPException;

public class ETPSessTimeOutException extends ETPException {

	private static final long serialVersionUID = 1L;

	public ETPSessTimeOutException() {
		super();
	}

	public ETPSessTimeOutException(String title) {
		super(title);
	}
	
	public ETPSessTimeOutException(String title, String errLocal, String errMsgDesc1) {
		super(title, errLocal, errMsgDesc1);
	}

}
