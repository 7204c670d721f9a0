/*
 * Builds and checks licenses bound to one machine. A machine code is the MAC address and CPU ID
 * joined by "|" and DES-encrypted under a fixed key, and generateMachineNumber writes it to a
 * file. When a license is issued, that code is decrypted, the expiry in milliseconds is appended,
 * and the text is encrypted with the RSA private key. The license file starts with an 8-byte ASCII
 * header giving the public key and ciphertext lengths, followed by both. Reading reverses this
 * using the embedded public key and accepts the license only when the MAC and CPU ID match this
 * machine; checkLicense also requires that the expiry has not passed.
 */
package com.welbera.cbif.util.license;

import com.welbera.cbif.util.encode.DesCode;
import com.welbera.cbif.util.encode.RSACode;

import java.io.IOException;

/**
 * 注册管理类 用于生成注册码数据并将数据写入license文件和机器码文件，并可以读取和验证注册码
 */
public class LicenseUtil {
	/**
	 * 用于连接mac地址和CPUID的分割字符串 默认值 |
	 */
	public static final String split = "|";
	/**
	 * 机器码文件名称 默认值 serialNumber
	 */
	public static final String machineNumberFile = "serialNumber";
    /**
     * 注册码文件名称 默认值 license
     */
    public static final String licenseFile = "license";
    /**
     * 用于加密机器码的密钥 默认值 desKey
     */
    public static final String desKey = "desKey";
    
    /**
     * 生成机器码并保存到文件
     * @throws Exception
     */
    public static void generateMachineNumber() throws Exception {
		// The encrypted bytes are stored as they are; getMachineNumberFromFile reads them back and
		// decrypts them with the same key.
		byte[] serialNumberByteArray = getEncodeMachineNumber();
	    try {
			LicenseFileUtil.saveToFile(machineNumberFile, serialNumberByteArray);
		} catch (Exception e) {
			throw new Exception("保存机器码失败.", e);
		}
    }
    
    /**
     * 获取机器码
     * @return 加密后的机器码
     * @throws Exception
     */
    public static byte[] getEncodeMachineNumber() throws Exception {
    	String serialNumber = null;
    	byte[] serialNumberByteArray = null;
    	try {
    		// Any failure in the MAC or CPU lookup is wrapped, so callers see a single message for
    		// getting the machine code.
    		serialNumber = MacUtil.getMacAddress() + split + CPUInfoUtil.getCPUID();
    	} catch (Exception e) {
			throw new Exception("获取机器码失败.", e);
		}
	    // Encryption runs outside the try, so its exceptions propagate without wrapping.
	    serialNumberByteArray = new DesCode().encrypt(desKey, serialNumber.getBytes());
		return serialNumberByteArray;
    }
    
    /**
     * 从文件中读取机器码
     * @return 机器码MAC地址和CPUID
     * @throws Exception
     */
    private static String getMachineNumberFromFile() throws Exception {
    	byte[] serialNumber = LicenseFileUtil.readFromFile(machineNumberFile);
    	return decodeMachineNumber(serialNumber);
    }
    
    /**
     * 解密机器码
     * @param encodeMachineNumber 加密后的机器码
     * @return 机器码MAC地址和CPUID
     * @throws Exception
     */
    private static String decodeMachineNumber(byte[] encodeMachineNumber) throws Exception {
    	byte[] serialNumber = null;
    	try {
    		// A null read result is raised as the same failure as an I/O error. Only an
    		// IOException from decryption is wrapped; other exceptions pass through.
    		if (encodeMachineNumber == null) {
    			throw new Exception("读取机器码失败.");
    		}
    		serialNumber = new DesCode().decrypt(desKey, encodeMachineNumber);
    	} catch (IOException e) {
    		throw new Exception("读取机器码失败.", e);
    	}
    	return new String(serialNumber);
    }

    /**
     * 生成注册码文件
     * @param desc 到期时间 单位毫秒
     * @throws Exception
     */
    public static void generateLicense(long desc) throws Exception {
        LicenseFileUtil.saveToFile(licenseFile, getLicense(desc));
    }
    
    /**
     * 获取注册码
     * @param desc 到期时间 单位毫秒
     * @return 注册码
     * @throws Exception
     */
    private static byte[] getLicense(long desc) throws Exception {
        // The machine code is read from machineNumberFile, so that file must exist before a
        // license can be generated this way.
        return getLicense(desc, getMachineNumberFromFile());
    }
    
    /**
     * 获取注册码
     * @param desc 到期时间 单位毫秒
     * @param encodeMachineNumber 加密后的机器码
     * @return 注册码
     * @throws Exception
     */
    public static byte[] getLicense(long desc ,byte[] encodeMachineNumber) throws Exception {
        return getLicense(desc, decodeMachineNumber(encodeMachineNumber));
    }
    
    /**
     * 获取注册码
     * @param desc 到期时间 单位毫秒
     * @param machineNumber 机器码MAC和CPUID
     * @return 注册码
     * @throws Exception
     */
    private static byte[] getLicense(long desc ,String machineNumber) throws Exception {
        // The plain text is machine code, separator, then expiry; e.g. "m|c" with desc 5000 gives
        // "m|c|5000", which readLicense splits back into three fields.
        String serialNumber = machineNumber + LicenseUtil.split + Long.toString(desc);
        byte[] serialNumberByteArray = null;
        try {
            serialNumberByteArray = RSACode.encryptByPrivateKey(serialNumber.getBytes(), RSAKeyUtil.readPrivateKey());
            // A null ciphertext is treated as an encryption error. Only runtime exceptions are
            // wrapped here; checked exceptions from reading the key pass through.
            if (serialNumberByteArray == null) {
            	throw new Exception("加密序列号错误.");
            }
        } catch (RuntimeException e1) {
            throw new Exception("加密序列号错误.", e1);
        }
        try {
			byte[] publicKey = RSAKeyUtil.readPublicKey();
			// Each length is written as zero-padded decimal text of at least four digits, e.g. 162
			// becomes "0162", so the header holds lengths up to 9999.
			String publicKeyLength = publicKey.length + "";
			String serialNumberLength = serialNumberByteArray.length + "";
			while (publicKeyLength.length() < 4) {
				publicKeyLength = "0" + publicKeyLength;
			}
			while (serialNumberLength.length() < 4) {
				serialNumberLength = "0" + serialNumberLength;
			}
			// 头部8字节：4位公钥长度 + 4位密文长度
			byte[] head = (publicKeyLength + serialNumberLength).getBytes();
	        // The layout is the 8 header bytes, then the public key, then the ciphertext;
	        // readLicense depends on this order.
	        byte[] licenseByte = new byte[8 + publicKey.length + serialNumberByteArray.length];
			System.arraycopy(head, 0, licenseByte, 0, head.length);
			System.arraycopy(publicKey, 0, licenseByte, head.length, publicKey.length);
			System.arraycopy(serialNumberByteArray, 0, licenseByte, head.length + publicKey.length, serialNumberByteArray.length);
	        return licenseByte;
        } catch (RuntimeException e) {
            throw new Exception("写入注册码错误.", e);
        }
    }
    
    /**
     * 读取默认注册码文件
     * @return 失效日期
     * @throws Exception
     */
    public static long readLicense() throws Exception {
    	return readLicense(licenseFile);
    }
    
    /**
     * 读取注册码文件
     * @param filePath 注册文件路径
     * @return 失效日期
     * @throws Exception
     */
	public static long readLicense(String filePath) throws Exception {
		byte[] license = null;
		byte[] publicKey = null;
		byte[] serialNumberByteArray = null;
		byte[] temp = new byte[4];
		try {
			license = LicenseFileUtil.readFromFile(filePath);
			if (license == null) {
				throw new Exception("读取注册文件失败.");
			}
		} catch (IOException e) {
			throw new Exception("读取注册文件失败.", e);
		}
		// The first four bytes give the public key length and the next four the ciphertext length,
		// both parsed as decimal text; a malformed header makes parseInt throw.
		System.arraycopy(license, 0, temp, 0, 4);
		int publicKeyLength = Integer.parseInt(new String(temp));
		System.arraycopy(license, 4, temp, 0, 4);
		int serialNumberLength = Integer.parseInt(new String(temp));
		publicKey = new byte[publicKeyLength];
		System.arraycopy(license, 8, publicKey, 0, publicKeyLength);
		serialNumberByteArray = new byte[serialNumberLength];
		System.arraycopy(license, 8 + publicKeyLength, serialNumberByteArray, 0, serialNumberLength);
		// The public key stored inside the file decrypts the ciphertext back to the MAC, CPU ID
		// and expiry text.
		String serialNumber = new String(RSACode.decryptByPublicKey(serialNumberByteArray, publicKey));
		// String.split takes a regex, so the "|" is escaped; unescaped, it matches the empty
		// string and would split between every character.
		String[] serialInfo = serialNumber.split("\\" + LicenseUtil.split);
		// The text must have exactly three fields, and the first two must equal this machine's
		// current MAC and CPU ID; otherwise the license is rejected.
		if (serialInfo.length == 3 && serialInfo[0].equals(MacUtil.getMacAddress())
				&& serialInfo[1].equals(CPUInfoUtil.getCPUID())) {
			long desc = Long.valueOf(serialInfo[2]);
			return desc;
		} else {
			throw new Exception("注册文件无效.");
		}
	}
    
	/**
	 * 检查注册码文件
	 * @return true 成功 false 失败
	 */
    public static boolean checkLicense() {
    	return checkLicense(licenseFile);
    }
    
    /**
     * 检查注册码文件
     * @param filePath 注册文件路径
     * @return true 成功 false 失败
     */
	public static boolean checkLicense(String filePath) {
		long desc;
		try {
			// Any failure to read or validate the file, including a hardware mismatch, gives false
			// instead of an exception.
			desc = readLicense(filePath);
		} catch (Exception e) {
			return false;
		}
		// The license stays valid up to and including its expiry millisecond; e.g. a desc equal to
		// the current time returns true.
		if (desc < System.currentTimeMillis()) {
			return false;
		} else {
			return true;
		}
	}
}
