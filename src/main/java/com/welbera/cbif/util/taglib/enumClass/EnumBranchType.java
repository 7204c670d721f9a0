/*
 * Same loading as EnumBranchLevel, from the file named after this class.
 */
package com.welbera.cbif.util.taglib.enumClass;

import java.util.Map;

/**
 * 机构类型枚举：代码 → 名称，数据在类路径上的 EnumBranchType.properties（UTF-8）
 */
public class EnumBranchType {
	public static Map<Object, Object> toMap() {
		return EnumBranchLevel.load(EnumBranchType.class);
	}
}
