/*
 * Immutable holder for one uploaded file: its save directory, its stored and original names, and
 * its content type.
 */
package com.welbera.cbif.cbi.fileupload;

import java.io.File;

/**
 * 用于存放上传文件的信息
 */
final class UploadedFileInfo {

   private String directory;  
   private String fileName;   //save filename
   private String originalName;  //original filename
   private String contentType; //current file's content-type

   UploadedFileInfo(String directory, String  fileName, String originalName,String contentType) {
	   this.directory = directory;
       this.fileName = fileName;
       this.originalName = originalName;
       this.contentType = contentType;
    }

    public final String getContentType() {
        return contentType;
    }

    public final String getFileName() { return fileName; }
    
    public final String getOriginalName(){return originalName;}
    
    /**
     * Returns null if the directory or stored name is missing; otherwise it joins them with the
     * platform separator, so "/up" and "a_1.txt" give "/up/a_1.txt" on Unix.
     */
    public final File getFile() {
    	if (directory == null || fileName == null) return null;
    	return new File(directory + File.separator + fileName);
    }    
}
