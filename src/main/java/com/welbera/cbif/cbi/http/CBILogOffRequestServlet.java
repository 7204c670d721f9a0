package com.welbera.cbif.cbi.http;

import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.base.ChannelHandlerMgr;
import com.welbera.cbif.cbi.base.IChannelRequestHandler;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 签退请求接入的Servlet.
 * <br>
 * <br>
 * 这是一个签退请求的处理流程:<br>
 * <ul type="A">
 *	<li>createCBIEntity
 *	<li>preProcessChannelRequest
 *	<li>channelRequestHandler.handleChannelRequest
 * </ul>
 * 处理结束后使HTTP会话失效.
 * @see javax.servlet.http.HttpServlet
 */
public class CBILogOffRequestServlet extends CBIRequestServlet {

	private static final long serialVersionUID = 1L;

	/**
     * 签退交易处理.
     *
     * @param request the original request object passed to service(request,response)
     * @param response the original response object passed to service(request,response)
     * @throws ServletException - if any error had occurred.
     * @throws IOException - if any IO error had occurred.
     */
    protected void service(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
    	CBIEntity entity = null;
    	long startTime=System.currentTimeMillis();
		monitorHttpServletRequest(request,"CBILogOffRequestServlet");
        try{
        	entity = createCBIEntity(request, response, 2);
        	isChannelStarted(request,entity);
        	ETPConstance.startMonitorObject(request,"preProcessChannelRequest.<<");
        	preProcessChannelRequest(entity);
    		IChannelRequestHandler channelHandler = ChannelHandlerMgr.getInstance()
    				.getChannelHandler(entity.getChannelType()).getChannelRequestHandler();
    		ETPConstance.startMonitorObject(request,">>processRequest.<<");
    		channelHandler.handleChannelRequest(entity);
    		ETPConstance.startMonitorObject(request,">>processRequest end.");
    		ETPConstance.sendMessageToMonitor("->CBI","Request process end ! ");
    		if(entity.getTrxType() != 2){
    			ETPConstance.startMonitorObject(request,"removeSessionData.");
    			removeSessionData(entity);
    		}
        }catch(Exception e){
        	handleException(entity,e);
        }catch(Throwable t){
        	ETPException ex = new ETPException(t.toString());
        	handleException(entity,ex);
        }finally{
        	ETPConstance.endMonitorObject(request,String.valueOf(System.currentTimeMillis()-startTime));
        	request.getSession().invalidate();
        }
        
    }
    /**
     * 为监控线程设置的Monitor.
     *
     * @param request the original request object passed to service(request,response)
     * @param servletName : ServletName
     */
    protected void monitorHttpServletRequest(HttpServletRequest request,String servletName){
       request.setAttribute(ETPConstance.MONITOR_HTTPSERVLETREQUEST_ID,servletName); 
   	   ETPConstance.startMonitorObject(request,"签退交易["+servletName+"] start...");
   	   ETPConstance.sendMessageToMonitor("->CBI","Begin to process request ... ");
   	   ETPConstance.startMonitorObject(request,"createChannelEntity.");
    }
    
	/**
	 * 清除交易的Session信息.
	 * @param context 交易实体
	 * @throws ETPException
	 */
	protected void removeSessionData(CBIEntity context)throws ETPException{
		IChannelRequestHandler channelHandler = ChannelHandlerMgr.getInstance()
				.getChannelHandler(context.getChannelType()).getChannelRequestHandler();
		channelHandler.pruneCBISession(context);
	}

}
