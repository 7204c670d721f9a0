/*
 * Handles logon requests as transaction type 0. service builds the CBIEntity, checks the channel
 * is started and copies the session's etp_randomImage value into the request data.
 * preProcessChannelRequest then attaches either the container HttpSession or a new CBISessionImpl,
 * and the channel's request handler runs after it. Failures go to handleException, and each
 * request ends with a monitor entry that carries the elapsed milliseconds.
 */
package com.welbera.cbif.cbi.http;

import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.base.CBISessionImpl;
import com.welbera.cbif.cbi.base.ChannelHandlerMgr;
import com.welbera.cbif.cbi.base.IChannelRequestHandler;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.session.CBISessMgr;
import com.welbera.cbif.etp.session.ETPSessEstablishException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录请求接入的Servlet<br><br>
 * 客户端请求参数和处理完成后应答参数见基类 {@link com.welbera.cbif.cbi.http.CBIRequestServlet CBIRequestServlet}.<br>
 * 
 * <br><br>一个登录客户端请求的处理流程:<br>
 * <ol>
 *	<li>createCBIEntity</li>
 *	<li>preProcessChannelRequest</li>
 *	<li>ChannelRequestHandler.handleChannelRequest</li>
 * </ol>
 * @see javax.servlet.http.HttpServlet
 */
public class CBILogonRequestServlet extends CBIRequestServlet {

	private static final long serialVersionUID = 1L;

	/**
     * 预处理方法，创建交易使用的session
     * 如果判断是使用cookies那么使用servlet提供的session
     * 如果不使用cookies则创建内部定义的CBISessionImpl
     */
    public void preProcessChannelRequest(CBIEntity context) 	throws ETPSessEstablishException,ETPException {
    	HttpServletRequest request = (HttpServletRequest)context.getChannelRequest();
    	String netType = (String)context.getRequestValue("netType");
    	// CBISessMgr decides from netType whether cookies are used; if so, the container session,
    	// created if absent, becomes the channel session, and otherwise each logon gets a fresh
    	// CBISessionImpl.
    	boolean usingCookies = CBISessMgr.usingCookies(null, netType);
    	if (usingCookies){
			HttpSession httpSession = request.getSession(true);
			context.setChannelSession(httpSession);
			ETPConstance.sendMessageToMonitor("Create session:"+httpSession.getId() + " - using cookies=" + new Boolean(usingCookies).toString());
		} else {
			CBISessionImpl httpSession=new CBISessionImpl();
			context.setChannelSession(httpSession);
			ETPConstance.sendMessageToMonitor("Create session:"+httpSession.getSessionId() + " - using cookies=" + new Boolean(usingCookies).toString());
		}
    }

    /**
     * 登录请求处理入口.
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
		monitorHttpServletRequest(request,"CBILogonRequestServlet");
        try{
        	// Transaction type 0 here, where the logoff servlet passes 2 and the no-session
        	// servlet 3.
        	entity = createCBIEntity(request, response, 0);
        	isChannelStarted(request,entity);
        	//将会话中的验证码放入请求数据
			HttpSession session = request.getSession();
        	Object isEtpRandomImage=session.getAttribute("etp_randomImage");
        	// This runs before preProcessChannelRequest so the value is in the request data the
        	// handler receives; if the attribute is absent, the data is left unchanged.
        	if ( isEtpRandomImage!=null ){
        		entity.setRequestValue("etp_randomImage",isEtpRandomImage);
        	}
        	ETPConstance.startMonitorObject(request,"preProcessChannelRequest.<<");
        	preProcessChannelRequest(entity);
    		// The handler is looked up by the entity's channel type through the ChannelHandlerMgr
    		// singleton.
    		IChannelRequestHandler channelHandler = ChannelHandlerMgr.getInstance()
    				.getChannelHandler(entity.getChannelType()).getChannelRequestHandler();
    		ETPConstance.startMonitorObject(request,">>processRequest.<<");
			channelHandler.handleChannelRequest(entity);
			ETPConstance.startMonitorObject(request,">>processRequest end.");
    		ETPConstance.sendMessageToMonitor("->CBI","Request process end ! ");
        }catch(Exception e){
        	handleException(entity,e);
        }catch(Throwable t){
        	// Errors and other non-Exception throwables are wrapped so handleException always gets
        	// an ETPException; entity is still null if createCBIEntity itself failed.
        	ETPException ex = new ETPException(t.toString());
        	handleException(entity,ex);
        }finally{
        	// Elapsed milliseconds since entry are recorded whether or not the request succeeded.
        	ETPConstance.endMonitorObject(request,String.valueOf(System.currentTimeMillis()-startTime));
        }
        
    }
    /**
     * 为监控线程设置的Monitor.
     *
     * @param request the original request object passed to service(request,response)
     * @param servletName : ServletName
     */
    protected void monitorHttpServletRequest(HttpServletRequest request,String servletName){
       // Tags the request with this servlet's name under the monitor key before the first monitor
       // messages are sent.
       request.setAttribute(ETPConstance.MONITOR_HTTPSERVLETREQUEST_ID,servletName); 
    	ETPConstance.startMonitorObject(request,"登录交易["+servletName+"] start...");
   	   ETPConstance.sendMessageToMonitor("->CBI","Begin to process request ... ");
    	ETPConstance.startMonitorObject(request,"createChannelEntity.");
    }

}
