/*
 * Keeps one shared registry of channel descriptors keyed by id, created on the first call to
 * getChannelManager. Channels are registered once, then looked up, given a new status or removed
 * by id, all through the same table.
 */
package com.welbera.cbif.cbi.base;

import java.util.Hashtable;

public class ChannelManager {
	
	private static ChannelManager instance = null;
	
    private Hashtable<String, ChannelDescriptor> channelsList = new Hashtable<String, ChannelDescriptor>();
	
	public static final String ACTIVE = "0";
	
	public static final String INACTIVE = "1";
	
	/**
	 * 构造函数
	 */
	private ChannelManager(){
		
	}
	
	/**
	 * 返回通道管理器唯一实例
	 * @return
	 */
	public static ChannelManager getChannelManager() {
		if(instance==null) {
			instance = new ChannelManager();
		}
		return instance;
	}
	
	/**
	 * 注册通道
	 * @param id
	 * @param name
	 * @param status
	 */
	public void regist(String id, String name, String status) {
		// A second registration of an id already present is ignored, so the first name and status
		// stay. Hashtable throws on a null id.
		if(channelsList.get(id)==null) {
			ChannelDescriptor channel = new ChannelDescriptor(id, name, status);
			channelsList.put(id, channel);
		}
	}
	
	/**
	 * 移除通道
	 * @param id
	 */
	public void remove(String id) {
		channelsList.remove(id);
	}
	
	/**
	 * 设置通道状态
	 * @param id
	 * @param status
	 */
	public void setChannelStatus(String id, String status) {
		// The id must already be registered; otherwise the lookup yields null and the status call
		// fails.
		ChannelDescriptor channel = channelsList.get(id);
		channel.setStatus(status);
	}
	
	/**
	 * 返回通道状态
	 * @param id
	 * @return
	 */
	public String getChannelStatus(String id) {
		ChannelDescriptor channel = channelsList.get(id);
		return channel.getStatus();
	}
	
	/**
	 * 返回通道描述符
	 * @param id
	 * @return
	 */
	public ChannelDescriptor getChannelDescriptor(String id) {
		return channelsList.get(id);
	}
	
	/**
	 * 返回通道列表
	 * @return
	 */
	public Hashtable<String, ChannelDescriptor> getChannelsList(){
		// Returns the live table, so changes made by the caller alter the registry itself.
		return channelsList;
	}
	
}
