/*
 * Per-channel holder that ChannelHandlerMgr fills from configuration: request and response
 * handlers, named response beans, and every other setting as a plain key-value pair. The handler
 * getters throw CBIChannelHandlerRegisteredException when the configuration supplied none, so
 * callers get a configuration error instead of a null.
 */
package com.welbera.cbif.cbi.base;

import java.util.HashMap;

public class ChannelHandler {
	/** 渠道编号 **/
	private String channelType;
	/** 渠道请求处理器 **/
	private IChannelRequestHandler requestHandler;
	/** 渠道响应处理器 **/
	private IChannelResponseHandler responseHandler;
	/** 渠道响应参数**/
	private HashMap channelResponseBeans;
	/** 渠道自定义属性 cookies,callback...**/
	private HashMap values;

	/**
	 * @param channelType 渠道编号
	 */
	public ChannelHandler(String channelType) {
		this.channelType = channelType;
		this.values = new HashMap();
	}
	
	/**
	 * @return 渠道响应处理器
	 * @throws CBIChannelHandlerRegisteredException
	 */
	public IChannelResponseHandler getChannelResponseHandler() throws CBIChannelHandlerRegisteredException {
		if (responseHandler == null) {
			throw new CBIChannelHandlerRegisteredException("ResponseHandler was not found in the server inifile for channel: " + channelType);
		}
		return responseHandler;
	}
	
	/**
	 * @return 渠道响应Bean
	 */
	public ChannelResponseBean getChannelResponseBean(String beanName) {
		// Returns null for an unknown bean name. channelResponseBeans stays null until
		// setChannelResponseBeans runs, which ChannelHandlerMgr does only for a responseBeans
		// entry, so it must be set before this is called.
		return (ChannelResponseBean)channelResponseBeans.get(beanName);
	}
	
	/**
	 * @return 渠道请求处理器
	 * @throws CBIChannelHandlerRegisteredException
	 */
	public IChannelRequestHandler getChannelRequestHandler() throws CBIChannelHandlerRegisteredException {
		if (requestHandler == null) {
			throw new CBIChannelHandlerRegisteredException("RequestHandler was not found in the server inifile for channel: " + channelType);
		}
		return requestHandler;
	}
	
	/**
	 * 设置渠道响应Beans
	 * @param chRespBeans
	 */
	public void setChannelResponseBeans(HashMap chRespBeans) {
		this.channelResponseBeans = chRespBeans;
	}
	
	/**
	 * 设置渠道请求处理器
	 * @param chReqHandler
	 */
	public void setChannelRequestHandler(IChannelRequestHandler chReqHandler) {
		this.requestHandler = chReqHandler;
	}
	
	/**
	 * 设置渠道响应处理器
	 * @param chRespHandler
	 */
	public void setChannelResponseHandler(IChannelResponseHandler chRespHandler) {
		this.responseHandler = chRespHandler;
	}
	
	/**
	 * @param key 键值
	 * @return 渠道自定义属性
	 */
	public Object getValueAt(String key) {
		// Holds each configuration entry ChannelHandlerMgr does not recognise, such as cookies or
		// runInSession, which it compares with the string "true".
		return values.get(key);
	}
	
	/**
	 * @param key 键值
	 * @param value 渠道自定义属性
	 */
	public void setValueAt(String key, Object value) {
		values.put(key, value);
	}
	
	/**
	 * 得到渠道号
	 * @return
	 */
	public String getChannelType(){
		return this.channelType;
	}
	
	/**
	 * 设置渠道号
	 * @param channelType
	 */
	public void setChannelType(String channelType){
		// Does not re-key the handler in ChannelHandlerMgr's cache, which stays under the type
		// used when it was built.
		this.channelType=channelType;
	}

}
