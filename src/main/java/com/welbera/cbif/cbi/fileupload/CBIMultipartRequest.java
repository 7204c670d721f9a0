/*
 * Reads every part of a multipart servlet request once, in the constructor, and sorts it into two
 * insertion-ordered maps. Text fields become decoded strings, and file fields are copied into
 * saveDirectory under a name the policy may change. Each part is deleted once it has been
 * consumed. The getters only read those maps, so all size checks and disk writes are done before
 * the object is returned.
 */
package com.welbera.cbif.cbi.fileupload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

/**
 * 解析multipart/form-data请求（基于Servlet 3.1的Part接口，servlet需配置multipart-config）：
 * 文件保存到saveDirectory下（有重命名策略时按策略命名），文本域按encoding解码.
 * 任何失败（非multipart请求、超过maxPostSize字节等）均以IOException抛出.
 */
public class CBIMultipartRequest {

	/**
	 * Keyed by field name; a repeated file field name replaces the earlier entry but keeps its
	 * first position.
	 */
	private LinkedHashMap files = new LinkedHashMap(); //文件域名 -> UploadedFileInfo
	private LinkedHashMap parameters = new LinkedHashMap(); //文本域名 -> List<String>

	public CBIMultipartRequest(HttpServletRequest request, String saveDirectory, int maxPostSize, String encoding,
			FileRenamePolicy policy) throws IOException {
		// Quick reject on the declared length; a request of unknown length reports -1 and moves on
		// to the per-part sum below.
		if (request.getContentLengthLong() > maxPostSize)
			throw new IOException("Posted content length of " + request.getContentLengthLong()
					+ " exceeds limit of " + maxPostSize);
		try {
			// Adds up the size the container reports for every part, text fields included, and
			// checks it against the same limit.
			long total = 0;
			for (Part part : request.getParts())
				total += part.getSize();
			if (total > maxPostSize)
				throw new IOException("Posted content length of " + total + " exceeds limit of " + maxPostSize);
			for (Part part : request.getParts()) {
				String original = part.getSubmittedFileName();
				// A part with no submitted file name is a text field; values under a repeated name
				// are appended, so getParameterValues returns them in request order.
				if (original == null) {
					List values = (List) parameters.get(part.getName());
					if (values == null)
						parameters.put(part.getName(), values = new ArrayList());
					try (InputStream in = part.getInputStream()) {
						values.add(read(in, encoding));
					}
					part.delete();
					continue;
				}
				//去掉客户端路径，未选择文件时文件名为空
				original = original.substring(Math.max(original.lastIndexOf('/'), original.lastIndexOf('\\')) + 1);
				String fileName = null;
				// An empty name means no file was chosen: nothing is written, but an entry with
				// null names is still recorded, so the field still appears in getFileNames.
				if (original.length() > 0) {
					File file = new File(saveDirectory, original);
					if (policy != null)
						file = policy.rename(file);
					try (InputStream in = part.getInputStream()) {
						// REPLACE_EXISTING overwrites a file of the same name unless the policy
						// picked another one.
						Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
					fileName = file.getName();
				} else
					original = null;
				files.put(part.getName(), new UploadedFileInfo(saveDirectory, fileName, original, part.getContentType()));
				part.delete();
			}
		} catch (ServletException | RuntimeException e) {
			throw new IOException(e.toString(), e);
		}
	}

	/**
	 * Buffers the whole part in memory, then decodes it with the given charset name; an unknown
	 * name throws UnsupportedEncodingException, which is an IOException.
	 */
	private static String read(InputStream in, String encoding) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
			out.write(buf, 0, n);
		return out.toString(encoding);
	}

	public Enumeration getFileNames() {
		return Collections.enumeration(files.keySet());
	}

	public String getOriginalFileName(String name) {
		UploadedFileInfo info = (UploadedFileInfo) files.get(name);
		return info == null ? null : info.getOriginalName();
	}

	public String getFilesystemName(String name) {
		UploadedFileInfo info = (UploadedFileInfo) files.get(name);
		return info == null ? null : info.getFileName();
	}

	public Enumeration getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}

	public String[] getParameterValues(String name) {
		List values = (List) parameters.get(name);
		return values == null ? null : (String[]) values.toArray(new String[values.size()]);
	}
}
