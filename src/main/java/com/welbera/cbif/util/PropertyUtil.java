/*
 * Reads and writes single keys of a properties file named after the constructor argument, in the
 * properties folder under the configured ETP path. Both methods load the file into the one
 * Properties object held by the instance, so entries accumulate across calls.
 */
package com.welbera.cbif.util;

import com.welbera.cbif.etp.base.ETPConfigs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class PropertyUtil {
	private String fileUrl=null;
	private Properties prop =new Properties();
	private String name =null;
	public PropertyUtil(String name) {
		this.name=name;
		fileUrl=ETPConfigs.getETPConfigs().getConfigPath()+File.separator+"properties"+File.separator+name+".properties";
	}
	public String getValue(String key) throws IOException,Exception{
		File file =new File(fileUrl);
		InputStream in =new FileInputStream(file);
		try{
			prop.load(in);
		}finally{
			in.close();
		}
		// A missing key returns the empty string, never null. Earlier loads are never cleared, so
		// a key read before is still found after it is deleted from the file.
		if(prop.containsKey(key)){
			String value=prop.getProperty(key);
			return value;
		}
		return "";
	}
	public void setValue(String key,String value) throws IOException{
		File file =new File(fileUrl);
		// A missing file is not an error here: it is created on write and holds only the keys
		// already in memory.
		if(file.exists()){
			InputStream in =new FileInputStream(file);
			try{
				// The files under properties are UTF-8, like the message resources.
				prop.load(new InputStreamReader(in, "UTF-8"));
			}finally{
				in.close();
			}
		}
		prop.setProperty(key, value);
		FileOutputStream out=new FileOutputStream(file);
		// Rewrites the whole file from memory, after merging in the keys already in the file.
		try{
			prop.store(out, name+".properties");
		}finally{
			out.close();
		}
	}

}
