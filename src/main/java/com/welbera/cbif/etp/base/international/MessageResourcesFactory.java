/*
 * Abstract source of MessageResources objects; createFactory always returns a
 * PropertyMessageResourcesFactory, so callers going through it get resources backed by properties
 * files.
 */
package com.welbera.cbif.etp.base.international;

import java.io.Serializable;
import java.util.Map;

/**
 * <p>
 * MessageResourcesFactory 信息资源工厂
 * </p>
 */
public abstract class MessageResourcesFactory implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 键不存在时是否返回null */
	protected boolean returnNull = true;

	public abstract void initialize(Map setting);

	public abstract MessageResources createResources(String config);

	public abstract MessageResources createResources(String config, Map setting);

	/**
	 * Each call creates a fresh factory; no instance is shared between callers.
	 */
	public static MessageResourcesFactory createFactory() {
		return new PropertyMessageResourcesFactory();
	}
}
