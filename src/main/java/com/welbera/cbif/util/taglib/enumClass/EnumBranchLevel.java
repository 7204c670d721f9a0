/*
 * Loads a code-to-name map from a UTF-8 properties file named after the class and found beside it
 * on the classpath; the file is read again on every call.
 */
package com.welbera.cbif.util.taglib.enumClass;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * 机构级别枚举：代码 → 名称，数据在类路径上的 EnumBranchLevel.properties（UTF-8）
 */
public class EnumBranchLevel {
	public static Map<Object, Object> toMap() {
		return load(EnumBranchLevel.class);
	}

	/** 读取与类同名的 properties 文件 */
	static Map<Object, Object> load(Class<?> cls) {
		Properties props = new Properties();
		// A missing file gives a null stream, and the failure that follows is rethrown as
		// IllegalStateException naming the file.
		try (InputStream in = cls.getResourceAsStream(cls.getSimpleName() + ".properties")) {
			props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("读取" + cls.getSimpleName() + ".properties失败", e);
		}
		return props;
	}
}
