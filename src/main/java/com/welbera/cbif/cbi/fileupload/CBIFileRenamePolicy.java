/*
 * Builds a new name in the same directory by inserting an underscore and the current millisecond
 * time before the last extension.
 */
package com.welbera.cbif.cbi.fileupload;

import java.io.File;

/**
 * 默认的重新命名机制：在已存在的文件名加上系统毫秒
 *
 */

public class CBIFileRenamePolicy implements FileRenamePolicy {

public File rename(File sourcefile) {
	String oldFileName = sourcefile.getName();
	String dateNowStr = String.valueOf(System.currentTimeMillis());
	// New filename
	String extension = "";
	String name = oldFileName;
	// Uses the last dot, so at time 123 "a.tar.gz" becomes "a.tar_123.gz", and ".cfg" becomes
	// "_123.cfg".
	int x = name.lastIndexOf('.');
	if (x != -1) {
		name = oldFileName.substring(0, x);
		extension = oldFileName.substring(x);
	}
	oldFileName = name + "_" + dateNowStr + extension;
	File f = new File(sourcefile.getParentFile(), oldFileName);
	return f;
}
}
