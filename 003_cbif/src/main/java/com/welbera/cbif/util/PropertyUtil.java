package com.welbera.cbif.util;

import com.welbera.cbif.etp.base.ETPConfigs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyUtil {
	private String fileUrl=null;
	private Properties prop =new Properties();
	private String name =null;
	public PropertyUtil(String name) {
		this.name=name;
		// Resolves to <configPath>/properties/<name>.properties.
		fileUrl=ETPConfigs.getETPConfigs().getConfigPath()+File.separator+"properties"+File.separator+name+".properties";
	}
	public String getValue(String key) throws IOException,Exception{
		File file =new File(fileUrl);
		InputStream in =new FileInputStream(file);
		// Reloads on every call into the same Properties. Keys are merged, so keys deleted from
		// the file remain in memory.
		prop.load(in);
		in.close();
		// A missing key gives "", never null.
		if(prop.containsKey(key)){
			String value=prop.getProperty(key);
			return value;
		}
		return "";
	}
	public void setValue(String key,String value) throws IOException{
		File file =new File(fileUrl);
		FileOutputStream out=new FileOutputStream(file);
		prop.setProperty(key, value);
		// Rewrites the whole file from memory. Without a prior getValue, only keys set on this
		// instance are written.
		prop.store(out, name+".properties");
		out.close();
	}

}
