/*
 * Holds the resource path and the missing-key mode for subclasses; the one-argument getMessage
 * delegates with the JVM default locale, so subclasses only need to implement the Locale overload.
 */
package com.welbera.cbif.etp.base.international;

import java.io.Serializable;
import java.util.Locale;

/**
 * <p>
 * MessageResources 国际化信息资源：按键取得信息文本，键不存在时（returnNull为true）返回null。
 * </p>
 */
public abstract class MessageResources implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 资源文件的路径（不含扩展名） */
	protected String config;
	protected boolean returnNull;

	protected MessageResources(MessageResourcesFactory factory, String config, boolean returnNull) {
		this.config = config;
		this.returnNull = returnNull;
	}

	public String getMessage(String key) {
		return getMessage(Locale.getDefault(), key);
	}

	public abstract String getMessage(Locale locale, String key);
}
