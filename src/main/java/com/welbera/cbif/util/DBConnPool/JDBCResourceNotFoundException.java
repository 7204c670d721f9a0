/*
 * Thrown when a lookup names no registered pool; the three-string constructor passes title,
 * errLocal and errMsg unchanged to JDBCException.
 */
package com.welbera.cbif.util.DBConnPool;

public class JDBCResourceNotFoundException extends JDBCException {
	private static final long serialVersionUID = 1L;

	public JDBCResourceNotFoundException() {
		super();

	}

	public JDBCResourceNotFoundException(String message) {
		super(message);
	}

	public JDBCResourceNotFoundException(String title, String errLocal,
			String errMsg) {
		super(title, errLocal, errMsg);
	}
}
