package com.welbera.cbif.cbi.base;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.KeyedCollection;

/**
 * 渠道层通道实体
 */
public interface CBIEntity {
	
	/**
	 * 返回渠道适配器
	 * @return
	 */
	IChannelAdaptor getChannelAdaptor();
	
	/**
	 * 返回请求通道对象
	 * @return
	 */
	Object getChannelRequest();
	
	/**
	 * 返回响应通道对象
	 * @return
	 */
	Object getChannelResponse();
	
	/**
	 * 返回会话通道对象
	 * @return
	 */
	Object getChannelSession();
	
	/**
	 * 返回通道类型
	 * @return
	 */
	String getChannelType();
	
	/**
	 * 返回请求类型
	 * @return
	 */
	int getTrxType();
	
	/**
	 * 返回Context
	 * @return
	 */
	Context getTransFlowContext();
	
	/**
	 * 返回通道请求数据
	 * @return
	 */
	KeyedCollection getChannelRequestData();
	
	/**
	 * Returns the protocol data of the request. Its setter is named setChannelRequestProtocolData,
	 * not setRequestProtocolData.
	 */
	KeyedCollection getRequestProtocolData();
	
	/**
	 * 设置会话通道对象
	 * @param channelSession
	 */
	void setChannelSession(Object channelSession);
	
	/**
	 * 设置Context
	 * @param context
	 */
	void setTransFlowContext(Context context);
	
	/**
	 * 设置通道请求数据
	 * @param channelRequestData
	 */
	void setChannelRequestData(KeyedCollection channelRequestData);
	
	/**
	 * Sets the value returned by getRequestProtocolData, even though the two names differ.
	 */
	void setChannelRequestProtocolData(KeyedCollection channelRequestProtocolData);
	
	/**
	 * 返回键值
	 * @param key
	 * @return
	 */
	Object getRequestValue(String key);
	
	/**
	 * 设置键值
	 * @param key
	 * @param value
	 */
	void setRequestValue(String key, Object value);
	
	/**
	 * 设置请求类型
	 * @param trxType
	 */
	void setTrxType(int trxType);
	
	/**
	 * 解析请求
	 * @throws ETPException
	 */
	void analyse() throws ETPException;
	
	/**
	 * 解析通道类型
	 * @return
	 * @throws ETPException
	 */
	String analyseChannelType() throws ETPException;
}
