/*
 * Builds one escaped XML attribute for appending to a tag.
 */
package com.welbera.cbif.util;

/**
 * 通用工具类
 */
public class GeneralUtil {

	private GeneralUtil() {
	}

	/**
	 * 生成XML属性串 name="value"（前有空格），值为null时返回空串
	 */
	public static String getAttrStr(String name, Object value) {
		if (value == null) {
			return "";
		}
		// The & is replaced first so the entities added afterwards are not escaped a second time.
		String text = value.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;");
		return " " + name + "=\"" + text + "\"";
	}
}
