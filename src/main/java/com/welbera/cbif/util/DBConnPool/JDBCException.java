/*
 * Exception for database access failures; each constructor passes its arguments straight to the
 * base.
 */
package com.welbera.cbif.util.DBConnPool;

import com.welbera.cbif.etp.base.ETPException;

/**
 * 数据库访问异常
 */
public class JDBCException extends ETPException {
	private static final long serialVersionUID = 1L;

	public JDBCException() {
		super();
	}

	public JDBCException(String message) {
		super(message);
	}

	public JDBCException(String title, String errLocal, String errMsg) {
		super(title, errLocal, errMsg);
	}
}
