/*
 * Static access to DesCode and Base64Code; DES calls create a new DesCode each time, and the
 * Base64 text forms use US-ASCII, which covers every Base64 output character.
 */
package com.welbera.cbif.util.encode;

import java.nio.charset.StandardCharsets;

/**
 * 加解密工具：DES加解密（同DesCode）及Base64编解码
 */
public class CryptUtil {
	/**
	 * Base64编码
	 */
	public static String encryptBASE64(byte[] data) {
		return new String(Base64Code.encode(data), StandardCharsets.US_ASCII);
	}

	/**
	 * Base64解码
	 */
	public static byte[] decryptBASE64(String data) throws Exception {
		return Base64Code.decode(data.getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * DES加密
	 */
	public static byte[] encrypt(byte[] data, String key) throws Exception {
		return new DesCode().encrypt(key, data);
	}

	/**
	 * DES解密
	 */
	public static byte[] decrypt(byte[] data, String key) throws Exception {
		return new DesCode().decrypt(key, data);
	}
}
