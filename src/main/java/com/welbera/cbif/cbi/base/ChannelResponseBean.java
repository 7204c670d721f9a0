/*
 * Contract for response beans that ChannelHandlerMgr creates from responseBeans configuration,
 * passes their params map through setParameter, and caches by configured name.
 */
package com.welbera.cbif.cbi.base;

import com.welbera.cbif.etp.base.ETPException;

import java.util.HashMap;

/**
 * 用于响应消息打包或拆包
 */
public interface ChannelResponseBean {
	
	public void processResponse(CBIEntity entity) throws ETPException;
	
	public void processErrorResponse(CBIEntity entity, Exception ex) throws ETPException;

	public void setParameter(HashMap params);
	
	public HashMap getParameter();
	
	public void setContentType(CBIEntity entity);
	
}
