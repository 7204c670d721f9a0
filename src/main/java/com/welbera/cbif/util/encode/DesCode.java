/*
 * Both directions share des(), which derives the key and runs a single doFinal over the whole
 * buffer.
 */
package com.welbera.cbif.util.encode;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密（DES/ECB/PKCS5Padding）
 * 密钥可为任意长度：取密钥文本（UTF-8）SHA-1摘要的前8字节作为DES密钥
 * 失败（如密钥错误、密文不完整）时抛出IllegalArgumentException
 */
public class DesCode {
	/**
	 * 加密
	 */
	public byte[] encrypt(String key, byte[] data) {
		return des(Cipher.ENCRYPT_MODE, key, data);
	}

	/**
	 * 解密
	 */
	public byte[] decrypt(String key, byte[] data) {
		return des(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] des(int mode, String key, byte[] data) {
		try {
			// SHA-1 yields 20 bytes and copyOf keeps the first 8, the DES key size, so the same
			// key text always gives the same key.
			byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8)), 8);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(keyBytes, "DES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("DES加解密失败：" + e.getMessage(), e);
		}
	}
}
