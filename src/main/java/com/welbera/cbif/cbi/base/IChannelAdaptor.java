package com.welbera.cbif.cbi.base;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.session.ETPSessEstablishException;

/**
 * 渠道适配器接口
 */
public interface IChannelAdaptor {
	
	/**
	 * 创建CBIEntity实例
	 * @param channelRequest
	 * @param channelResponse
	 * @param trxType
	 * @return
	 */
	CBIEntity createCBIEntity(Object channelRequest, Object channelResponse, int trxType) throws ETPException;
	
	/**
	 * 处理通道请求
	 * @param cbiEntity
	 * @throws ETPSessEstablishException
	 * @throws ETPException
	 */
	void preProcessChannelRequest(CBIEntity cbiEntity) throws ETPSessEstablishException, ETPException;
}
