/*
 * Creates an RSA key pair, stores the private and public keys as raw bytes in two files, and reads
 * them back for LicenseUtil. LicenseUtil encrypts license text with the private key and embeds the
 * public key in the license. I/O failures are rethrown with a message, and main generates and
 * saves the keys, then prints both as Base64.
 */
package com.welbera.cbif.util.license;

import com.welbera.cbif.util.encode.RSACode;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 密钥管理类
 */
public class RSAKeyUtil {
	
	/**
	 * 私钥文件路劲
	 */
	public static final String privateKeyFile = "private.key";
	/**
	 * 公钥文件路径
	 */
	public static final String publicKeyFile = "public.key";
	
	/**
	 * 读公钥
	 * @return 公钥byte
	 * @throws Exception
	 */
	public static byte[] readPublicKey() throws Exception {
		try {
			return LicenseFileUtil.readFromFile(publicKeyFile);
		} catch (IOException e) {
			throw new Exception("读取公钥失败", e);
		}
	}
	
	/**
	 * 读私钥
	 * @return 私钥byte
	 * @throws Exception
	 */
	public static byte[] readPrivateKey() throws Exception {
		try {
			return LicenseFileUtil.readFromFile(privateKeyFile);
		} catch (IOException e) {
			throw new Exception("读取私钥失败", e);
		}
	}
	
	/**
	 * 生成密钥写入文件
	 * @throws Exception
	 */
	public static void generateKeyAndSave() throws Exception {
		Map<String, Object> keyMap = null;
		byte[] privateKey = null;
		byte[] publicKey = null;
		try {
	    	// Only a missing algorithm is wrapped here; other failures propagate unchanged.
	    	keyMap = RSACode.initKey();
	    	privateKey = RSACode.getPrivateKey(keyMap); 
			publicKey = RSACode.getPublicKey(keyMap);
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("生成密钥失败", e);
		}		
		try {
			saveKeyToFile(privateKey, publicKey);
		} catch (IOException e) {
			throw new Exception("保存密钥失败", e);
		}
	}

	/**
	 * 保存密钥到文件
	 * @param privateKey 私钥byte
	 * @param publicKey 公钥byte
	 * @throws IOException
	 */
	public static void saveKeyToFile(byte[] privateKey, byte[] publicKey) throws IOException {
		LicenseFileUtil.saveToFile(privateKeyFile, privateKey);
		LicenseFileUtil.saveToFile(publicKeyFile, publicKey);
	}

	/**
	 * 生成密钥main主方法，生成失败时打印错误信息。之后输出公钥和私钥的BASE64字符串。
	 * @param args 未使用
	 */
	public static void main(String[] args) throws Exception {
		try {
			generateKeyAndSave();
			System.out.println("生成密钥成功");
		} catch (Exception e) {
			System.err.println("生成密钥失败");
			e.printStackTrace();
		}
		// The keys are read back from the files even when generation failed, so any existing files
		// are printed, or a read error ends main.
		System.out.println("公钥：" + RSACode.encryptBASE64(readPublicKey()));
		System.out.println("私钥：" + RSACode.encryptBASE64(readPrivateKey()));
	}
	
}
