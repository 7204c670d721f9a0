/*
 * FormatException subtype raised by the 8583 field code; it adds no state and passes the title,
 * location and message up unchanged.
 */
package com.welbera.cbif.etp.formats.msg8583;

import com.welbera.cbif.etp.formats.FormatException;

/**
 * 8583报文格式化/解析异常
 */
public class Msg8583FormatException extends FormatException {

	private static final long serialVersionUID = 1L;

	public Msg8583FormatException(String title, String errLocal, String errMsg) {
		super(title, errLocal, errMsg);
	}
}
