/*
 * A serializable type that carries no state beyond its serial version identifier.
 */
package com.welbera.cbif.etp.services.jdbc;

import java.io.Serializable;

/**
 * SQL语句定义；只在ISQLAccess的方法签名中用作类型，尚无实现类使用其内容
 */
public class JDBCSQLStatement implements Serializable {
	private static final long serialVersionUID = 1L;
}
