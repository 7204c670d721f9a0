package com.welbera.cbif.cbi.base;

import com.welbera.cbif.etp.base.ETPException;

public interface IChannelResponseHandler {
	
	/**
	 * 返回正常请求应答
	 * @param entity
	 * @throws ETPException
	 */
	public void handleChannelResponse(CBIEntity entity) throws ETPException;
	
	/**
	 * 返回错误请求应答
	 * @param entity
	 * @param ex
	 */
	public void handleResponseException(CBIEntity entity, Exception ex);

}
