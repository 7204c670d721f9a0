/*
 * Checked exception carrying only a message, with no cause attached.
 */
package com.welbera.cbif.taglib.ext.upload;

public class ExtUploadException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, so only code in this package can create it.
	 */
	ExtUploadException(String arg) {
		super(arg);
	}
}
