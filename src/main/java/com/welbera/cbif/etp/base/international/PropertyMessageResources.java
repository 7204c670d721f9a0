/*
 * Resolves a key by trying up to three properties files for the locale, from the most specific to
 * the least. Each file is loaded on first use and then cached by its suffix.
 */
package com.welbera.cbif.etp.base.international;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * <p>
 * PropertyMessageResources 基于properties文件（UTF-8）的信息资源。
 * 依次查找 config_语言_国家.properties、config_语言.properties、config.properties，
 * 先在文件系统中查找，找不到时在类路径中查找。
 * </p>
 */
public class PropertyMessageResources extends MessageResources {

	private static final long serialVersionUID = 1L;

	/** 后缀（如 _zh_CN）→ 已读取的属性 */
	private HashMap<String, Properties> loaded = new HashMap<String, Properties>();

	public PropertyMessageResources(MessageResourcesFactory factory, String config, boolean returnNull, Map setting) {
		super(factory, config, returnNull);
	}

	public String getMessage(Locale locale, String key) {
		if (key == null) {
			return null;
		}
		if (locale == null) {
			locale = Locale.getDefault();
		}
		// Example: locale zh_CN tries the suffixes "_zh_CN" and "_zh", then "" for
		// config.properties itself.
		String[] suffixes = { "_" + locale.getLanguage() + "_" + locale.getCountry(), "_" + locale.getLanguage(), "" };
		for (int i = 0; i < suffixes.length; i++) {
			String value = getProperties(suffixes[i]).getProperty(key);
			if (value != null) {
				return value;
			}
		}
		// With returnNull false, a missing key comes back as "???key???".
		return returnNull ? null : "???" + key + "???";
	}

	/**
	 * Synchronized because concurrent lookups share the loaded cache.
	 */
	private synchronized Properties getProperties(String suffix) {
		Properties props = loaded.get(suffix);
		if (props == null) {
			props = new Properties();
			String fileName = config + suffix + ".properties";
			InputStream in = null;
			try {
				File file = new File(fileName);
				// A real file at the path wins over a classpath resource of the same name.
				if (file.isFile()) {
					in = new FileInputStream(file);
				} else {
					in = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
				}
				if (in != null) {
					props.load(new InputStreamReader(in, "UTF-8"));
				}
			} catch (Exception e) {
				props = new Properties();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
				}
			}
			loaded.put(suffix, props);
		}
		return props;
	}
}
