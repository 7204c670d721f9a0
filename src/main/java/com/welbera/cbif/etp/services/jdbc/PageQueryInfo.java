/*
 * A serializable type that carries no state beyond its serial version identifier.
 */
package com.welbera.cbif.etp.services.jdbc;

import java.io.Serializable;

/**
 * 分页查询信息；只在ISQLMappingAccess.pagingQuery的签名中用作类型，尚无实现类使用其内容
 */
public class PageQueryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
