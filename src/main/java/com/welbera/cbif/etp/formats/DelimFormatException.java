/*
 * Exception for delimiter-format errors; each constructor passes its arguments straight to
 * ETPException, including the form that takes a title, a location and a message.
 */
package com.welbera.cbif.etp.formats;

import com.welbera.cbif.etp.base.ETPException;

public class DelimFormatException extends ETPException {

	private static final long serialVersionUID = 6066772839637022400L;

	public DelimFormatException() {
		super();
	}

	public DelimFormatException(String message) {
		super(message);
	}

	public DelimFormatException(String title, String errLocal, String errMsg) {
		super(title, errLocal, errMsg);
	}
}
