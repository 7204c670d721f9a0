/*
 * Derives stored password strings from plain text. The logon form is the Base64 text of a SHA
 * digest. The pay form takes that text, DES-encrypts it under a key, Base64-encodes the result and
 * keeps a prefix of it. Both methods return null or empty input unchanged.
 */
package com.welbera.cbif.util.encode;

import com.welbera.cbif.util.StringUtil;

/**
 * 密码生成工具
 * 登录密码为SHA摘要的Base64编码，支付密码在此基础上再经DES加密、Base64编码后截取
 */
public class GeneratePassword {
	/**
	 * 生成支付密码
	 * 
	 * @param pwdStr 明文密码
	 * @param key DES密钥，为空时使用默认密钥
	 * @param pwdLen 截取长度，不合法时取16
	 * @return 支付密码
	 */
	public static String genPayPassword(String pwdStr, String key, int pwdLen) {
		if (StringUtil.isNullorEmpty(pwdStr))
			return pwdStr;

		ShaCode sha = new ShaCode();
		byte[] pwdByte = new byte[20];

		sha.init();
		// String.getBytes() uses the platform default charset, so the digest of a non-ASCII
		// password depends on that charset.
		sha.update(pwdStr.getBytes(), pwdStr.getBytes().length);
		pwdByte = sha.end();
		byte[] encodePwd = Base64Code.encode(pwdByte);
		String tmpPwd = new String(encodePwd);

		DesCode desCode = new DesCode();
		if (StringUtil.isNullorEmpty(key))
			key = "ECCECCECC";

		encodePwd = Base64Code.encode(desCode.encrypt(key, tmpPwd.getBytes()));
		String pwd = new String(encodePwd);
		// A non-positive length, or one longer than the encoded text, falls back to 16; e.g.
		// pwdLen 0 yields the first 16 characters.
		if (pwdLen <= 0 || pwdLen > pwd.length())
			pwdLen = 16;

		return pwd.substring(0, pwdLen);
	}
	/**
	 * 生成登录密码 为SHA摘要的Base64编码
	 * 
	 * @param pwdStr 明文密码
	 * @return 登录密码
	 */
	public static String genLogOnPassword(String pwdStr) {
		
		if (StringUtil.isNullorEmpty(pwdStr))
			return pwdStr;

		ShaCode sha = new ShaCode();
		byte[] pwdByte = new byte[20];

		sha.init();
		sha.update(pwdStr.getBytes(), pwdStr.getBytes().length);
		pwdByte = sha.end();
		byte[] encodePwd = Base64Code.encode(pwdByte);
		
		return new String(encodePwd);
	}
}
