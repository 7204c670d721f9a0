/*
 * Formats the current system time with a caller-supplied pattern, using a new formatter on each
 * call.
 */
package com.welbera.cbif.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	private DateUtil() {
	}

	/**
	 * 按格式取系统当前时间
	 */
	public static String getSystemTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
