/*
 * Checked exception raised when an XML message cannot be formatted or parsed; it only forwards
 * title, location and message to FormatException.
 */
package com.welbera.cbif.etp.formats.xml;

import com.welbera.cbif.etp.formats.FormatException;

/**
 * XML报文格式化/解析异常
 */
public class XMLFormatException extends FormatException {

	private static final long serialVersionUID = 1L;

	public XMLFormatException(String title, String errLocal, String errMsg) {
		super(title, errLocal, errMsg);
	}
}
