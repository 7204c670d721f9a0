/*
 * Sends the HTML channel's reply for a finished transaction by working out a page path and handing
 * the servlet request to it. processResponse picks a reply page from the transaction flow context,
 * builds a path from the session's jspBasePath or the htmlClient.filePath setting, and then
 * redirects, includes or forwards. processErrorResponse stores the failure in the context under
 * transException through setETPException and dispatches to the configured error page.
 * setContentType sets the response charset from netType, and the parameter map is only held for
 * callers.
 */
package com.welbera.cbif.cbi.html;

import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.base.ChannelHandlerMgr;
import com.welbera.cbif.cbi.base.ChannelResponseBean;
import com.welbera.cbif.cbi.base.ValidateRequestService;
import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.TransactionFailException;
import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;
import com.welbera.cbif.etp.session.CBISessMgr;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Description: 用以处理HTML渠道线程响应</p>
 */

public class HtmlChannelResponseBean implements ChannelResponseBean{
    /**
     * Set and returned as is; neither response method reads it.
     */
    private HashMap parameter = null;

    /**
     * constructor
     */
    public HtmlChannelResponseBean() {}

    /**
     * 处理交易执行的错误后，执行系统的应答，进行页面跳转
     * @param cbiEntity 包括请求与处理结果数据的数据实体
     * @exception ETPException
     */
    public void processErrorResponse(CBIEntity cbiEntity, Exception e) throws ETPException{
        // Both casts assume the entity came from a servlet channel, so a non-HTTP request fails
        // here with a ClassCastException.
        HttpServletRequest request = (HttpServletRequest)cbiEntity.getChannelRequest();
        HttpServletResponse response = (HttpServletResponse) cbiEntity.getChannelResponse();

        Context context = cbiEntity.getTransFlowContext();
        if(null==context)
			throw new ETPException("Fail to get transaction context!");

        // Wraps the caught exception with code ETP_SYS_001, its message and stack text, so the
        // error page can read it from the context.
        setETPException(context, new TransactionFailException("ETP_SYS_001",
                "HtmlChannelResponseBean.processErrorResponse", e.getMessage(),
                ETPConstance.getExceptionStackMsg(e)));
        String noSessionReq = (String)cbiEntity.getRequestValue("noSessionReq");

        String path ="";
        // The session path is used only when the channel type runs in a session and the request
        // does not carry noSessionReq equal to "true".
        if(ChannelHandlerMgr.getInstance().runInSession(cbiEntity.getChannelType())&&!"true".equals(noSessionReq)){
            String sessionId = (String)cbiEntity.getRequestValue("sessionId");
            Context sessionContext = CBISessMgr.getInstance().getContextBySessionId(sessionId);
            if(null==sessionContext)
                throw new ETPException("Fail to get session context!");

            String netType = "";
            // Any failure reading netType from the session falls back to the request value; a null
            // becomes empty, so the key read is plain errorPage, while netType X reads errorPageX.
            try{
            	netType = (String)sessionContext.getValueAt("netType");
            } catch(Exception ex){
                netType = (String)cbiEntity.getRequestValue("netType");
            }
            if(netType==null)
                netType = "";
            // The error page is resolved against the session's own jspBasePath rather than the
            // global file path.
            path = (String)sessionContext.getValueAt("jspBasePath")
              + (String)ETPConfigs.getETPConfigs().getSessionConfigs().getValueAt("errorPage" + netType);
        }
        else{
            String netType = (String)cbiEntity.getRequestValue("netType");
            if(netType==null)
                netType = "";
            // Without a session, the htmlClient.filePath setting is the base for the error page.
            path = (String)ETPConfigs.getETPConfigs().getSettings().getValueAt("htmlClient.filePath")
              + (String)ETPConfigs.getETPConfigs().getSessionConfigs().getValueAt("errorPage" + netType);
        }

        HttpServlet adaptor = (HttpServlet)cbiEntity.getChannelAdaptor();
        ServletContext servletContext = adaptor.getServletConfig().getServletContext();
		// No leading slash is added here, unlike in processResponse, so the configured base must
		// supply one.
		RequestDispatcher nextServlet = servletContext.getRequestDispatcher(path);
        String pageInclude = (String)cbiEntity.getRequestValue("pageInclude");

        try{
            // pageInclude is compared ignoring case; any other value forwards.
            if("true".equalsIgnoreCase(pageInclude))
                //如果使用Include方式，则不会结束当前最外层Servlet，那么该Servlet还会返回到上一层Servlet中
                nextServlet.include(request, response);
            else
                nextServlet.forward(request, response);
        } catch (ServletException e1) {
            // Only the message of the servlet or IO failure is kept in the rethrown ETPException.
            throw new ETPException("ServletException in processResponse. " + e1.getMessage());
        } catch (IOException e2) {
            throw new ETPException("IOException in processResponse. " + e2.getMessage());
        }
    }

    /**
     * 执行系统的应答，进行页面跳转
     * @param cbiEntity 包括请求与处理结果数据的数据实体
     * @exception ETPException
     */
    public void processResponse(CBIEntity cbiEntity) throws ETPException{
        HttpServletRequest request = (HttpServletRequest)cbiEntity.getChannelRequest();
        HttpServletResponse response = (HttpServletResponse)cbiEntity.getChannelResponse();

        Context context = cbiEntity.getTransFlowContext();

        String netType = (String)cbiEntity.getRequestValue("netType");
        if(netType==null)
            netType = "";

        String replyPage = null;
        // ErrorFlag counts only when it is a Boolean set to true; then the context's errorPage
        // wins, falling back to the configured errorPage plus netType.
        Object ErrorFlag = context.getValueAt("ErrorFlag");
        if(Boolean.class.isInstance(ErrorFlag)){
            if(((Boolean)ErrorFlag).booleanValue()){
                replyPage = (String)context.getValueAt("errorPage");
				if(replyPage==null || replyPage.trim().length()==0)
					replyPage = (String)ETPConfigs.getETPConfigs().getSessionConfigs().getValueAt("errorPage" + netType);
            }
        }

        // Reached also when no error page applied, so replyPage is the normal target and a blank
        // value ends the reply with an exception.
        if(replyPage==null || replyPage.trim().length()==0)
            replyPage = (String)context.getValueAt("replyPage");

        if(replyPage==null || replyPage.trim().length()==0)
            throw new ETPException("Failed to get replay path!");

        String nextFlowFlag = null;
        // A missing nextFlowFlag leaves it null, which means dispatch instead of redirect.
        try{
            nextFlowFlag = (String)context.getValueAt("nextFlowFlag");
        } catch (ETPObjectNotFoundException e){}

        String noSessionReq = (String)cbiEntity.getRequestValue("noSessionReq");

        String path = null;

        if(ChannelHandlerMgr.getInstance().runInSession(cbiEntity.getChannelType())&&!"true".equals(noSessionReq)){
            String sessionId = (String)context.getValueAt("sessionId");
            if("true".equals(nextFlowFlag)) {//相当于: response.sendRedirect
                // In redirect mode replyPage is used as a query string; for URI /app/cbi and
                // replyPage trx=A the path becomes
                // /app/cbi?trx=A&sessionId=...&netType=...&pageId=..., with a fresh page id taken
                // for the session.
                path = request.getRequestURI() + "?" + replyPage;
                path += "&sessionId=" + sessionId + "&netType=" + netType +
            	"&pageId=" + ValidateRequestService.getInstance().getNextPageId(sessionId);
            } else {
                // Transaction type 2 uses replyPage as the full path without any base.
                try{
                    // 交易类型为2时直接使用应答页面路径
                    if(cbiEntity.getTrxType() == 2) path = replyPage;
                    else{
                        Context sessionContext = CBISessMgr.getInstance().getContextBySessionId(sessionId);
                        // With no session context the global file path is the base, and a missing
                        // setting is reported to the monitor before being raised.
                        if(null==sessionContext) {
                            try{
                            	path = (String)ETPConfigs.getETPConfigs().getSettings().getValueAt("htmlClient.filePath")
                                + replyPage;
                            }catch(ETPObjectNotFoundException e2){
                                // A missing setting is reported to the monitor and then raised.
                                ETPException ex = new ETPException("HtmlClient.FilePath not found. " + e2.getMessage());
                                ETPConstance.sendMessageToMonitor("->CBI", ex);
                                throw ex;
                            }
                        } else
                            path = sessionContext.getValueAt("jspBasePath") + replyPage;
                    }
                } catch (ETPObjectNotFoundException e3)	{
                    // A missing jspBasePath is reported to the monitor and raised, so no dispatch
                    // happens.
                    ETPException ex = new ETPException("JSPBASEPATH not found. " + e3.getMessage());
                    ETPConstance.sendMessageToMonitor("->CBI", ex);
                    throw ex;
                }
            }
        }
        else{//不进入session时,由htmlClient.filePath拼装路径
            if("true".equals(nextFlowFlag)) {//相当于: response.sendRedirect
                path = request.getRequestURI() + "?" + replyPage;
                path += "&netType=" + netType;
            } else {
                // Outside a session a missing htmlClient.filePath is only reported; path stays
                // empty and replyPage alone is used.
                path = "";
                try{
                    path = (String)ETPConfigs.getETPConfigs().getSettings().getValueAt("htmlClient.filePath");
                }catch(ETPObjectNotFoundException e2){
                    ETPConstance.sendMessageToMonitor("->CBI", new ETPException("HtmlClient.FilePath not found. " + e2.getMessage()));
                }
                path += replyPage;
            }

        }

        HttpServlet adaptor = (HttpServlet)cbiEntity.getChannelAdaptor();
        ServletContext servletContext = adaptor.getServletConfig().getServletContext();
        // getRequestDispatcher needs a path starting with a slash, so pages/a.jsp becomes
        // /pages/a.jsp; redirect paths get the same prefix.
        if(!path.startsWith("/")) path = "/" + path;
        RequestDispatcher nextServlet = servletContext.getRequestDispatcher(path);
        String pageInclude = (String)cbiEntity.getRequestValue("pageInclude");

        try{
            if("true".equals(nextFlowFlag)) { //相当于: response.sendRedirect
                // In redirect mode the dispatcher built above goes unused and the browser is sent
                // to path.
                response.sendRedirect(path);
            } else {
                if("true".equalsIgnoreCase(pageInclude))
                    //如果使用Include方式，则不会结束当前最外层Servlet，那么该Servlet还会返回到上一层Servlet中
                    nextServlet.include(request, response);
                else
                    nextServlet.forward(request, response);
            }
        } catch (ServletException e1) {
            throw new ETPException("ServletException in processResponse. " + e1.getMessage());
        } catch (IOException e2) {
            throw new ETPException("IOException in processResponse. " + e2.getMessage());
        }
    }

    /**
     * 设置参数
     * @param parameter 参数对象
     */
    public void setParameter(HashMap parameter) {
        this.parameter = parameter;
    }

    /**
     * 获取存储的参数对象
     * @return 参数对象
     */
    public HashMap getParameter() {
        return this.parameter;
    }

    //设置页面的ContentType及字符集
    public void setContentType(CBIEntity cbiEntity){
        HttpServletResponse response = (HttpServletResponse) cbiEntity.getChannelResponse();
        String netType = "";
        try{
            // Any failure reading netType leaves it empty before the charset lookup.
            netType = (String)cbiEntity.getTransFlowContext().getValueAt("netType");
        }catch(Exception sE){};
        String charSet = ETPConstance.getCharSet(netType, true);
        // The charset comes from ETPConstance.getCharSet for the netType, so each network type can
        // get its own encoding.
        response.setContentType("text/html; charset=" + charSet);
    }

    /**
     * 保存抛出异常
     * @param context
     * @param exception
     */
    public void setETPException(Context context, ETPException exception){
        try {
            // Adding is tried first and any exception falls back to setting the value; errors from
            // setting are swallowed, so the method never throws and the exception may go unstored.
            context.addValueAt("transException", exception);
        }catch(Exception e1){
            try {
                context.setValueAt("transException", exception);
            } catch (ETPTypeDataException e2) {
            } catch (ETPObjectNotFoundException e3) {}
        }
    }
}
