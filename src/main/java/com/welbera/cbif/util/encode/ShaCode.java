/*
 * SHA-1 over data fed in pieces; init must run before update since the digest is null until then,
 * and end returns the 20-byte result and resets the digest.
 */
package com.welbera.cbif.util.encode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1摘要：init、update若干次、end取20字节摘要
 */
public class ShaCode {
	private MessageDigest digest;

	/**
	 * 开始新的摘要
	 */
	public void init() {
		try {
			digest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 加入buf的前len个字节
	 */
	public void update(byte[] buf, int len) {
		digest.update(buf, 0, len);
	}

	/**
	 * 结束并返回摘要
	 */
	public byte[] end() {
		return digest.digest();
	}
}
