/*
 * Handles logout requests for the Java channel with its own request flow. Compared with
 * CBIRequestServlet.service(), it takes no transaction lock and skips preProcessChannelRequest(),
 * so no session is restored before the handler runs. It passes channel type 2, checks the channel,
 * calls the channel's request handler, and routes every failure to handleException().
 */
package com.welbera.cbif.cbi.http;

import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.base.ChannelHandlerMgr;
import com.welbera.cbif.cbi.base.IChannelRequestHandler;
import com.welbera.cbif.cbi.java.JavaChannelEntity;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 通过http方式调用的退出交易的Web服务重定向的Servlet.
 * 
 * <p>
 * 后台的退出交易将通过此Servlet的Service方法进行调用.
 * 
 */
public class JavaLogoutRequestServlet extends CBILogOffRequestServlet {

	private static final long serialVersionUID = 1L;

	public CBIEntity createCBIEntity(Object request, Object response, int channelType) throws ETPException {
		return new JavaChannelEntity(request, response, this, channelType);
	}

	protected void service(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
			throws ServletException, IOException {
		CBIEntity cbiEntity = null;
		long benchmark = System.currentTimeMillis();

		//给本次请求加标识
		monitorHttpServletRequest(httpServletRequest, "JavaLogOffRequestServlet");

		try {
			//create cbiEntity
			cbiEntity = createCBIEntity(httpServletRequest, httpServletResponse, 2);

			//判断通道是否开放
			isChannelStarted(httpServletRequest, cbiEntity);
			// The handler runs without a channel session being bound first, so it works from the
			// entity as created.
			IChannelRequestHandler requestHandler = ChannelHandlerMgr.getInstance().getChannelHandler(
					cbiEntity.getChannelType()).getChannelRequestHandler();
			ETPConstance.startMonitorObject(httpServletRequest, ">>processRequest.<<");
			requestHandler.handleChannelRequest(cbiEntity);
			ETPConstance.startMonitorObject(httpServletRequest, ">>processRequest end.");

		} catch (Exception e) {
			handleException(cbiEntity, e);
		} catch (Throwable e) {
			// Errors and other throwables are wrapped in an ETPException to reuse the channel's
			// error response.
			handleException(cbiEntity, new ETPException(e.toString()));
		} finally {
			//记录当前请求的处理时间
			ETPConstance.endMonitorObject(httpServletRequest, new Long(System.currentTimeMillis() - benchmark)
					.toString());
		}
	}
}
