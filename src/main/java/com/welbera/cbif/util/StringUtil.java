/*
 * Null-or-empty tests, unescaping of property-style escape sequences, HTML escaping and whitespace
 * removal.
 */
package com.welbera.cbif.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	private StringUtil() {
	}

	/**
	 * 是否为null或空串
	 */
	public static boolean isNullorEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否为null或空串
	 */
	public static boolean isEmpty(String str) {
		return isNullorEmpty(str);
	}

	/**
	 * 把属性文本中的转义序列（\t \n \r \\ \\uXXXX）转换为字符，null返回null
	 */
	public static String escapeChars(String str) {
		// Null and strings without a backslash are returned as they are.
		if (str == null || str.indexOf('\\') == -1) {
			return str;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// A backslash at the very end has nothing to escape and is kept as it is.
			if (c != '\\' || i == str.length() - 1) {
				sb.append(c);
				continue;
			}
			// Steps past the backslash so the escaped character is handled in this same pass.
			char n = str.charAt(++i);
			switch (n) {
			case 't':
				sb.append('\t');
				break;
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 'u':
				// Needs four characters after the u; with fewer the case falls through to default
				// and only the u is kept, and non-hex digits throw NumberFormatException.
				if (i + 4 < str.length()) {
					sb.append((char) Integer.parseInt(str.substring(i + 1, i + 5), 16));
					i += 4;
					break;
				}
			// Any other escaped character, including a second backslash, stands for itself:
			// backslash-q gives q.
			default:
				sb.append(n);
			}
		}
		return sb.toString();
	}

	/**
	 * 转义HTML特殊字符 &amp; &lt; &gt; &quot; '，null返回空串
	 */
	public static String escapeSequenceOfHtml(String str) {
		if (str == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 去掉所有空白字符
	 */
	public static String removeSpace(String str) {
		if (str == null) {
			return null;
		}
		// The regex class \s covers space, tab, newline, carriage return, form feed and vertical
		// tab.
		return str.replaceAll("\\s", "");
	}
}
