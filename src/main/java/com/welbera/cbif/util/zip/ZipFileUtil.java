/*
 * Packs a file or a directory tree into a zip archive and unpacks an archive into a directory,
 * using the Apache Ant zip classes with GBK entry names. Path and String overloads fill in
 * defaults and pass on to compress(File, File) and decompress(File, File), and a null or empty
 * argument makes them return without doing anything. Packing walks the tree recursively and names
 * each entry relative to the source's parent, so the top entry carries the source's own name.
 * Unpacking creates any missing parent directories for each entry and refuses entries whose
 * canonical path leaves the destination directory.
 */
package com.welbera.cbif.util.zip;

import com.welbera.cbif.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipFileUtil {

	/**
	 * Chunk size for copying file data into and out of the archive.
	 */
	private static int BufferSize = 2048;
	/**
	 * Joins entry names and destination paths; a trailing one marks a directory entry.
	 */
	private static String PATH = "/";

	/**
	 * Public and not final, so a change here alters every default archive name built by
	 * compress(File).
	 */
	public static String EXT = ".zip";

	/**
	 * Empty root prefix, so top-level entry names start with the source's own name.
	 */
	private static String BASE_DIR = "";

	/**
	 * 对文件或文件目录进行压缩
	 * 
	 * 1、srcPath：需要压缩的文件路径；可以为文件，也可以为文件夹
	 * 2、采用默认压缩文件路径和文件名；文件名为源文件名（包含路径）去掉其后缀后，在增加后缀名，比如：D:/test
	 *    .zip或D:/source.zip
	 * 3、如果压缩源文件为文件夹，那么解压缩时会生成同名文件夹(同名文件夹不包括后缀名)； 如果压缩源文件为文件，那么解压缩时会生成同名文件；
	 */
	public static void compress(String srcPath) throws Exception {
		if (StringUtil.isNullorEmpty(srcPath)) {
			return;
		}
		File srcFile = new File(srcPath);
		compress(srcFile);
	}

	/**
	 * 对文件或文件目录进行压缩
	 * 
	 * 1、srcFile：需要压缩的文件；可以为文件，也可以为文件夹
	 * 2、采用默认压缩文件路径和文件名；文件名为源文件名（包含路径）去掉其后缀后，在增加后缀名，比如：D:/test
	 *    .zip或D:/source.zip
	 *    */
	public static void compress(File srcFile) throws Exception {
		if (srcFile == null) {
			return;
		}
		String basePath = srcFile.getAbsoluteFile().getParent();// 源文件路径
		String tmp = srcFile.getName().trim();
		// Only the text after the last dot is dropped: /data/report.txt gives /data/report.zip,
		// archive.tar.gz gives archive.tar.zip, and a directory /data/logs gives /data/logs.zip.
		int index = tmp.lastIndexOf(".");
		if (index != -1) {
			tmp = tmp.substring(0, index);
		}
		String destPath = basePath + PATH + tmp + EXT;// 压缩后文件路径
		compress(srcFile, destPath);
	}

	/**
	 * 对文件或文件目录进行压缩
	 * 
	 * srcPath：需要压缩的文件路径
	 * 	可以为文件，也可以为文件夹
	 * 	1、如果压缩源文件为文件夹，那么解压缩时会生成同名文件夹(同名文件夹不包括后缀名)； 如果压缩源文件为文件，那么解压缩时会生成同名文件；
	 * destPath：压缩后生成文件路径+文件名；比如：d:/aa.zip
	 * srcPath或destPath为空时不做任何处理
	 */
	public static void compress(String srcPath, String destPath)
			throws Exception {
		if ((StringUtil.isNullorEmpty(srcPath))
				|| (StringUtil.isNullorEmpty(destPath))) {
			return;
		}
		File srcFile = new File(srcPath);
		compress(srcFile, destPath);
	}

	/**
	 * 对文件或文件目录进行压缩
	 * 
	 * srcFile：需要压缩的文件
	 * 	可以为文件，也可以为文件夹
	 * 	1、如果压缩源文件为文件夹，那么解压缩时会生成同名文件夹(同名文件夹不包括后缀名)； 如果压缩源文件为文件，那么解压缩时会生成同名文件；
	 * destPath：压缩后生成文件路径+文件名；比如：d:/aa.zip
	 * destPath为空时不做任何处理
	 */
	public static void compress(File srcFile, String destPath) throws Exception {
		if (StringUtil.isNullorEmpty(destPath)) {
			return;
		}
		File destFile = new File(destPath);
		compress(srcFile, destFile);
	}

	/**
	 * 对文件或文件目录进行压缩
	 * 
	 * srcFile：需要压缩的文件
	 * 	可以为文件，也可以为文件夹
	 * 	1、如果压缩源文件为文件夹，那么解压缩时会生成同名文件夹(同名文件夹不包括后缀名)； 如果压缩源文件为文件，那么解压缩时会生成同名文件；
	 * destFile：压缩后生成的文件；比如：d:/aa.zip
	 * srcFile或destFile为空时不做任何处理
	 */
	public static void compress(File srcFile, File destFile) throws Exception {
		// 对输入文件检查
		if ((srcFile == null) || (destFile == null)) {
			return;
		}
		// 文件探测
		fileProber(destFile);

		FileOutputStream dest = null;
		CheckedOutputStream cos = null;
		ZipOutputStream zipOut = null;

		try {
			dest = new FileOutputStream(destFile);
			// 边压缩边校验
			cos = new CheckedOutputStream(new BufferedOutputStream(dest),
					new CRC32());
			zipOut = new ZipOutputStream(cos);
			// Entry names are written in GBK, and decompress reads them back with GBK, so the two
			// settings must change together.
			zipOut.setEncoding("GBK");

			// Traced: a directory logs holding a/b.txt yields the entry logs/a/b.txt, while a
			// single file report.txt yields report.txt.
			compress(srcFile, zipOut, BASE_DIR);

			// The central directory is written and flushed here, so a failure reaches the caller.
			zipOut.finish();
			zipOut.flush();
		} catch (Exception exc) {
			throw exc;
		} finally {
			// zipOut is closed on its own, so a failure there still lets cos and dest close.
			try {
				zipOut.close();
			} catch (Exception exc) {
			}
			try {
				cos.close();
				dest.close();
			} catch (Exception exc) {
			}
		}

	}

	/**
	 * 根据源文件的类型（文件还是文件夹），选择不同的压缩方式； 1、源文件类型为文件：将文件进行压缩；
	 * 2、源文件类型为文件夹：如果文件夹下存在文件或文件夹，那么递归压缩该文件或文件夹；如果文件夹为空，那么生成一个空的ZipEntry
	 * 
	 * @param file
	 *            待压缩文件或文件夹
	 * @param zipOut
	 *            压缩文件输出流
	 * @param dir
	 *            表示file节点所描述的文件或文件夹相对于根部文件夹的相对位置
	 */
	private static void compress(File file, ZipOutputStream zipOut, String dir)
			throws Exception {
		// A path that is neither a file nor a directory, such as a missing one, adds nothing,
		// leaving an archive with no entries.
		if (file.isDirectory()) {
			compressDir(file, zipOut, dir);
		} else if (file.isFile()) {
			compressFile(file, zipOut, dir);
		}
	}

	/**
	 * 压缩文件夹 1、如果文件夹下存在文件或文件夹，那么递归压缩该文件或文件夹
	 * 2、如果文件夹为空，那么生成一个空的ZipEntry
	 * 
	 * @param dir
	 *            待压缩文件夹
	 * @param zipOut
	 *            压缩文件输出流
	 * @param basePath
	 *            表示dir文件夹的相对于根部文件夹的相对位置
	 */
	private static void compressDir(File dir, ZipOutputStream zipOut,
			String basePath) throws Exception {
		File[] subFileList = dir.listFiles();
		// listFiles returns null when the directory cannot be listed; that case is handled like an
		// empty directory and writes only an entry such as logs/, so the folder is recreated on
		// unpacking.
		if ((subFileList == null) || (subFileList.length < 1)) {
			ZipEntry entry = new ZipEntry(basePath + dir.getName() + PATH);// 空文件夹生成一个目录条目
			entry.setTime(dir.lastModified());// 设置ZipEntry的最后修改时间
			entry.setSize(dir.length());// 设置ZipEntry的大小
			zipOut.putNextEntry(entry);
			zipOut.closeEntry();
			return;
		}

		// Entries follow the order listFiles returns, which java.io.File does not fix.
		for (File file : subFileList) {
			compress(file, zipOut, basePath + dir.getName() + PATH);
		}
	}

	/**
	 * 压缩文件 1、压缩目的地是文件；
	 * 
	 * @param file
	 *            待压缩文件
	 * @param zipOut
	 *            压缩文件输出流
	 * @param dir
	 *            表示file文件相对于根部文件夹的相对位置
	 */
	private static void compressFile(File file, ZipOutputStream zipOut,
			String dir) throws Exception {
		FileInputStream source = null;
		BufferedInputStream in = null;
		try {
			// The name is the parent prefix plus the file name, e.g. logs/a/ plus b.txt.
			ZipEntry entry = new ZipEntry(dir + file.getName());
			entry.setTime(file.lastModified());// 设置ZipEntry的最后修改时间
			entry.setSize(file.length());// 设置ZipEntry的大小
			zipOut.putNextEntry(entry);
			source = new FileInputStream(file);
			in = new BufferedInputStream(source, BufferSize);
			byte[] data = new byte[BufferSize];
			int readSize = 0;
			// Copies the file in BufferSize chunks until read returns -1; closeEntry then ends
			// this entry's compressed data before the next one starts.
			while ((readSize = in.read(data, 0, BufferSize)) != -1) {
				zipOut.write(data, 0, readSize);
			}

			zipOut.closeEntry();
		} catch (Exception exc) {
			throw exc;
		} finally {
			try {
				in.close();
				source.close();
			} catch (Exception exc) {
			}
		}
	}

	/**
	 * 对压缩文件进行解压
	 * 
	 * 1、存放位置默认为与压缩文件路径相同； 2、压缩包内的条目按其原有名字解压到存放位置下；
	 */
	public static void decompress(String srcPath) throws Exception {
		if (StringUtil.isNullorEmpty(srcPath)) {
			return;
		}
		File srcFile = new File(srcPath);
		decompress(srcFile);
	}

	/**
	 * 对压缩文件进行解压
	 * 
	 * 1、存放位置默认为与压缩文件路径相同； 2、压缩包内的条目按其原有名字解压到存放位置下；
	 */
	public static void decompress(File srcFile) throws Exception {
		if (srcFile == null) {
			return;
		}
		// The archive's own directory becomes the destination, so /data/logs.zip unpacks into
		// /data and recreates /data/logs.
		String basePath = srcFile.getAbsoluteFile().getParent();// 源文件路径
		decompress(srcFile, basePath);
	}

	/**
	 * 对压缩文件进行解压
	 * 
	 * 1、存放位置由destPath指定； 2、压缩包内的条目按其原有名字解压到存放位置下；
	 */
	public static void decompress(String srcPath, String destPath)
			throws Exception {
		if ((StringUtil.isNullorEmpty(srcPath))
				|| (StringUtil.isNullorEmpty(destPath))) {
			return;
		}
		File srcFile = new File(srcPath);
		decompress(srcFile, destPath);
	}

	/**
	 * 对压缩文件进行解压
	 * 
	 * 1、存放位置由destPath指定； 2、压缩包内的条目按其原有名字解压到存放位置下；
	 */
	public static void decompress(File srcFile, String destPath)
			throws Exception {
		if (StringUtil.isNullorEmpty(destPath)) {
			return;
		}
		File destFile = new File(destPath);
		decompress(srcFile, destFile);
	}

	/**
	 * 对压缩文件进行解压
	 * 
	 * 1、存放位置由destFile指定； 2、压缩包内的条目按其原有名字解压到存放位置下；
	 */
	public static void decompress(File srcFile, File destFile) throws Exception {
		// 对输入文件检查
		if ((srcFile == null) || (destFile == null)) {
			return;
		}
		InputStream in = null;
		BufferedInputStream bufferIn = null;
		ZipFile zipFile = null;
		try {
			// GBK must match the encoding set in compress, or non-ASCII entry names decode
			// wrongly.
			zipFile = new ZipFile(srcFile, "GBK");
			Enumeration<ZipEntry> enu = zipFile.getEntries();
			while (enu.hasMoreElements()) {
				ZipEntry entry = enu.nextElement();
				in = zipFile.getInputStream(entry);
				bufferIn = new BufferedInputStream(new CheckedInputStream(in,
						new CRC32()));
				File unzipfile = new File(destFile.getPath() + PATH
						+ entry.getName());
				// 拒绝解压到存放位置之外的条目
				String destRoot = destFile.getCanonicalPath() + File.separator;
				// With destination /out, an entry ../etc/x resolves to /etc/x and is refused; the
				// appended separator also keeps /out2/x from passing as a child of /out.
				if (!unzipfile.getCanonicalPath().startsWith(destRoot)) {
					throw new IOException("Illegal zip entry: " + entry.getName());
				}
				// 文件探测
				fileProber(unzipfile);
				if (entry.isDirectory()) {
					// fileProber has already made the parents, so a single mkdir is enough here.
					unzipfile.mkdir();
				} else {
					// Entry bytes are read through the buffered, checksummed wrapper around the
					// entry's stream.
					decompressFile(bufferIn, unzipfile);
				}
			}
		} catch (Exception exc) {
			throw exc;
		} finally {
			try {
				bufferIn.close();
				in.close();
			} catch (Exception exc) {
			}
			// closeQuietly closes the archive even when the loop threw.
			ZipFile.closeQuietly(zipFile);
		}
	}

	// 文件探测：逐级创建不存在的父目录
	private static void fileProber(File file) {
		// Recurses on the parent before calling mkdir, so outer folders exist first: for
		// /a/b/c.txt with /a missing, /a is made and then /a/b, but never c.txt itself.
		File parentFile = file.getParentFile();
		if ((parentFile != null) && (!parentFile.exists())) {
			fileProber(parentFile);
			parentFile.mkdir();
		}
	}

	// 将输入流写入目标文件
	private static void decompressFile(BufferedInputStream bufferIn, File destFile)
			throws Exception {
		FileOutputStream dest = null;
		BufferedOutputStream out = null;
		try {
			// An existing file with the same name is overwritten.
			dest = new FileOutputStream(destFile);
			out = new BufferedOutputStream(dest);
			byte[] data = new byte[BufferSize];
			int readSize = 0;
			while ((readSize = bufferIn.read(data, 0, BufferSize)) != -1) {
				out.write(data, 0, readSize);
			}
			// Flushing inside the try lets a write failure reach the caller, since failures on
			// close below are swallowed.
			out.flush();
		} catch (Exception exc) {
			throw exc;
		} finally {
			try {
				out.close();
				dest.close();
			} catch (Exception exc) {
			}
		}
	}

}
