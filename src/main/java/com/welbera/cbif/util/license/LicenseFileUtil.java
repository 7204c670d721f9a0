/*
 * Whole-file byte input and output: saving creates or truncates the file, reading loads all of it
 * into memory.
 */
package com.welbera.cbif.util.license;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 注册相关文件（机器码、注册码、密钥）的读写
 */
public class LicenseFileUtil {
	/**
	 * 把数据写入文件（覆盖原文件）
	 */
	public static void saveToFile(String fileName, byte[] data) throws IOException {
		Files.write(Paths.get(fileName), data);
	}

	/**
	 * 读取整个文件，文件不存在时抛出IOException
	 */
	public static byte[] readFromFile(String fileName) throws IOException {
		return Files.readAllBytes(Paths.get(fileName));
	}
}
