/*
 * Creates 2048-bit RSA key pairs held in a map under two fixed keys, exports them as encoded
 * bytes, and runs single-block RSA with PKCS#1 padding, encrypting with the private key and
 * decrypting with the matching public key. The bytes from getPrivateKey and getPublicKey are the
 * form encryptByPrivateKey and decryptByPublicKey take, and CryptUtil's DES and Base64 helpers are
 * inherited.
 */
package com.welbera.cbif.util.encode;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA工具：生成密钥对，私钥加密、公钥解密（RSA/ECB/PKCS1Padding）
 * 私钥为PKCS#8编码，公钥为X.509编码
 */
public class RSACode extends CryptUtil {
	/**
	 * Map keys shared by initKey and the two getters; a map lacking them makes the getters throw
	 * NullPointerException.
	 */
	private static final String PUBLIC_KEY = "RSAPublicKey";
	private static final String PRIVATE_KEY = "RSAPrivateKey";
	private static final String CIPHER = "RSA/ECB/PKCS1Padding";

	/**
	 * 生成2048位密钥对
	 */
	public static Map<String, Object> initKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		Map<String, Object> keyMap = new HashMap<String, Object>();
		keyMap.put(PUBLIC_KEY, pair.getPublic());
		keyMap.put(PRIVATE_KEY, pair.getPrivate());
		return keyMap;
	}

	public static byte[] getPublicKey(Map<String, Object> keyMap) throws Exception {
		return ((Key) keyMap.get(PUBLIC_KEY)).getEncoded();
	}

	public static byte[] getPrivateKey(Map<String, Object> keyMap) throws Exception {
		return ((Key) keyMap.get(PRIVATE_KEY)).getEncoded();
	}

	/**
	 * 用私钥加密
	 */
	public static byte[] encryptByPrivateKey(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
		// One doFinal handles a single block: with a 2048-bit key, PKCS#1 padding allows at most
		// 256 - 11 = 245 input bytes.
		return cipher.doFinal(data);
	}

	/**
	 * 用公钥解密
	 */
	public static byte[] decryptByPublicKey(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
		return cipher.doFinal(data);
	}
}
