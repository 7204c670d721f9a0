/*
 * Handles Java-channel transactions through the full CBIRequestServlet flow; only the entity type
 * differs, a JavaChannelEntity.
 */
package com.welbera.cbif.cbi.http;

import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.java.JavaChannelEntity;
import com.welbera.cbif.etp.base.ETPException;

/**
 * 通过http方式调用交易的Web服务重定向的Servlet.
 * 
 * <p>
 * 后台的Java交易将通过此Servlet的Service方法进行调用.
 * 
 */
public class JavaRequestServlet extends CBIRequestServlet {

	private static final long serialVersionUID = 1L;

	public CBIEntity createCBIEntity(Object request, Object response, int channelType) throws ETPException {
		return new JavaChannelEntity(request, response, this, channelType);
	}
}
