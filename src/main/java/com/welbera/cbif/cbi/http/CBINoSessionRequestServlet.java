/*
 * Runs transactions without creating or removing session data. service and doGet route every
 * request to doPost, which builds a type-3 entity marked with noSessionReq "true". doPost holds an
 * ETPConstance lock on the entity's transactionFlowName while the channel handler runs, and
 * releases it in finally. Errors go to handleException, and the elapsed time goes to the monitor.
 */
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
 * 无session的多通道servlet
 * 在对应的交易中, 不创建session数据.
 * CBINoSessionRequestServlet: 根据交易调用相应类,但是不去做session创建和删除
 *
 */
public class CBINoSessionRequestServlet extends CBIRequestServlet {

	private static final long serialVersionUID = 1L;

	/**
     * ETP交易处理.
     *
     * @param request the original request object passed to service(request,response)
     * @param response the original response object passed to service(request,response)
     * @throws ServletException - if any error had occurred.
     * @throws IOException - if any IO error had occurred.
     */
    protected void service(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
		// Overriding service sends every HTTP method, not only GET and POST, to doPost.
		doPost(request, response);
    }
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
    	doPost(request, response);
	}
    public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
    	CBIEntity entity = null;
    	long startTime=System.currentTimeMillis();
    	// This starts true, so finally unlocks unless the lock call itself threw an ETPException.
    	boolean isNeedUnlock=true;
		String transactionFlowName = null;
    	try{
			monitorHttpServletRequest(request,"CBINoSessionServlet");
			entity = createCBIEntity(request, response, 3);
			isChannelStarted(request,entity);
			//设置request请求来识别没有session的交易请求
			entity.setRequestValue("noSessionReq","true");
			transactionFlowName = (String)entity.getRequestValue("transactionFlowName");
			//加锁失败时不再解锁
			try{
				ETPConstance.transactionLock(transactionFlowName);
			}catch(ETPException e){
				// The lock was not taken, so the unlock in finally must be skipped.
				isNeedUnlock=false;
				throw e;
			}
			IChannelRequestHandler channelHandler = ChannelHandlerMgr.getInstance()
					.getChannelHandler(entity.getChannelType()).getChannelRequestHandler();
			ETPConstance.startMonitorObject(request,"processRequest.<<");
			channelHandler.handleChannelRequest(entity);
			ETPConstance.startMonitorObject(request,">>processRequest end.");
		}catch(Exception e){
        	handleException(entity,e);
        }catch(Throwable t){
        	ETPException ex = new ETPException(t.toString());
        	handleException(entity,ex);
        }finally{
        	if(isNeedUnlock){
        		ETPConstance.transactionUnlock(transactionFlowName);
        	}
        	// Elapsed milliseconds are recorded whether the request succeeded or failed.
        	ETPConstance.endMonitorObject(request,String.valueOf(System.currentTimeMillis()-startTime));
        }
    }
}
