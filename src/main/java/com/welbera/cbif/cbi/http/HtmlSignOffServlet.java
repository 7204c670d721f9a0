/*
 * Handles sign-off requests for the HTML channel by pruning the caller's session through the
 * channel's request handler.
 */
package com.welbera.cbif.cbi.http;

import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.base.ChannelHandlerMgr;
import com.welbera.cbif.cbi.base.IChannelRequestHandler;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;

/**
 * 通过http方式调用的退出交易的相关销毁session的Web服务重定向实现.
 * 
 */
public class HtmlSignOffServlet extends CBILogOffRequestServlet {

	private static final long serialVersionUID = -4601383532444885565L;

	protected void removeSessionData(CBIEntity cbiEntity) throws ETPException {
		String sessionId = super.getSessionId(cbiEntity);
		// A request with no bound session skips pruning.
		if (sessionId != null) {
			CBIEntity cbiEntityCopy = cbiEntity;

			try {
				IChannelRequestHandler channelRequestHandler = ChannelHandlerMgr.getInstance().getChannelHandler(
						cbiEntityCopy.getChannelType()).getChannelRequestHandler();
				// A failure to prune is only reported to the monitor and never reaches the client.
				channelRequestHandler.pruneCBISession(cbiEntityCopy);
			} catch (Exception e) {
				ETPConstance.sendMessageToMonitor("->HTML", "Failed to remove the session! Exception: "
						+ e.getMessage());
			}
		}
	}

}
