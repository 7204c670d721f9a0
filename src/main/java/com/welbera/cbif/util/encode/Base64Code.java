/*
 * The basic encoder emits one unbroken line, and the MIME decoder skips line breaks and other
 * characters outside the alphabet.
 */
package com.welbera.cbif.util.encode;

import java.util.Base64;

/**
 * Base64编码工具，编码不换行，解码时忽略换行等非Base64字符
 */
public class Base64Code {
	/**
	 * Base64编码
	 */
	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	/**
	 * Base64解码，内容不完整时抛出IllegalArgumentException
	 */
	public static byte[] decode(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
