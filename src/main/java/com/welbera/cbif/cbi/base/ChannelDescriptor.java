/*
 * Holds one channel's id, name and status as a serializable value object; id and name are fixed at
 * construction, while status can be changed later through setStatus.
 */
package com.welbera.cbif.cbi.base;

import java.io.Serializable;

/**
 * 通道描述：通道id（netType）、通道名称和状态（"0"启用，"1"停用）
 */
public class ChannelDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String status;

	public ChannelDescriptor(String id, String name, String status) {
		this.id = id;
		this.name = name;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
