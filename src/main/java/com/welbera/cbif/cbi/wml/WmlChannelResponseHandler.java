/*
 * Turns failures on the WML channel into a WML error card. handleException picks where the user
 * goes back to: a browser-history link when the request's sessionId leads to a session context,
 * otherwise the configured WAP home page. handleError then builds the card with a login-failure,
 * session-timeout or exception message and writes it through the inherited handle method.
 */
package com.welbera.cbif.cbi.wml;

import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.html.HtmlChannelResponseHandler;
import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.TransactionFailException;
import com.welbera.cbif.etp.session.CBISessMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WmlChannelResponseHandler extends HtmlChannelResponseHandler
{

	public void setContentType(CBIEntity entity){
		HttpServletResponse response = (HttpServletResponse)entity.getChannelResponse();
	    response.setContentType("text/vnd.wap.wml; charset="+ETPConstance.getCharSet(true));
	}
	
	/***
	 * 缺省的异常处理方法
	 *
	 * @param entity 渠道实体
	 * @param e 异常
	 */
	protected void handleException(CBIEntity entity, Exception e)
	{
		Context context = null;
		String sessionId = null;
	    HttpServletRequest request = (HttpServletRequest)entity.getChannelRequest();
	    if(request != null)
	    	sessionId = (String)entity.getRequestValue("sessionId");
		
	    if(sessionId != null && sessionId.trim().length() != 0){
	    	try{
	    		// A failed session lookup counts as no session: context stays null and the home
	    		// page is chosen.
	    		context = CBISessMgr.getInstance().getContextBySessionId(sessionId);
	    	}catch(Exception ee){
	    		//doNothing...
	    	}
	    }
    
        String errorPage ;
        if(sessionId != null && context != null){
        	errorPage = "<p><a href='javascript:history.back(-1);'>返回</a></p>";
        }else{
	        // Used when settings lack wmlClient.homePage or the lookup throws.
	        String homePage = "wap/logon.jsp";
	        try{
	        	homePage = (String)ETPConfigs.getETPConfigs().getSettings().getValueAt(
					"wmlClient.homePage");
	        }catch(Exception _e){
				// doNothing...;避免没值而导致转向首页失败
			}
			// Prefixed with the context path, e.g. "/app" gives "/app/wap/logon.jsp".
			errorPage = request.getContextPath() + "/"+homePage;
        }
        
		this.handleError(entity, e, errorPage);
	}
    
	/***
	 * 错误处理函数，定制用户对错误信息的显示
	 *
	 * @param entity 渠道实体
	 * @param e 异常
	 * @param errorPage 错误应该跳转到的页面
	 */
	protected void handleError(CBIEntity entity, Exception e, String errorPage)
	{
		// Transaction type 0 is treated as a login, and its error always shows the login-failure
		// text.
		boolean isLoginFail = entity.getTrxType() == 0;
		
		TransactionFailException resultE = null;
		// Other exceptions are wrapped with code ETP_SYS_001 and a null one becomes ETP_SYS_002,
		// so resultE is never null below.
		if(e != null){
			if(TransactionFailException.class.isInstance(e))
				resultE = (TransactionFailException)e;
			else
				resultE = new TransactionFailException("ETP_SYS_001", 
	    	    	"WmlChannelResponseHandler.handleError()",  
	    	    	e.getMessage(), 
	    	    	ETPConstance.getExceptionStackMsg(e));
		}else{
			resultE = new TransactionFailException("ETP_SYS_002", //错误编码
	    	    	"WmlChannelResponseHandler.handleError()", //出错位置
	    	    	"系统未知错误",//错误消息(日志用)
	    	    	"");//异常调用站
		}

		StringBuffer errorWml = new StringBuffer();
		errorWml.append("<!DOCTYPE wml PUBLIC '-//WAPFORUM//DTD WML 1.3//EN' 'http://www.wapforum.org/DTD/wml13.dtd'> ");
		errorWml.append("<wml> <head> <meta http-equiv='Content-Type' content='text/vnd.wap.wml; charset=GBK' /> </head> " +
		"<card id='cardError'> <p>" +
		" 对不起,您的交易出现了以下错误...<br/>");
          errorWml.append("错误编码：" + resultE.getCode() + "<br/>");
		
		if (isLoginFail){
			errorWml.append("错误信息：登录系统失败");
		}
		else if (errorPage.indexOf(".jsp") != -1)
        {
            // When called from handleException, a ".jsp" in errorPage means no session was found
            // and the home page was chosen, so a timeout is reported; the history-link page
            // contains no ".jsp".
            errorWml.append("错误信息：您的会话已经超时");
        }
        else
        {
        	String erroMsg = resultE.getDisplayMessage();
			// A blank display message is replaced by a generic busy or duplicate-submission
			// notice.
			if(erroMsg == null || erroMsg.trim().length() == 0)
				erroMsg = "交易系统忙或交易请求重复提交，请稍候再试！";
            errorWml.append("错误信息：" + erroMsg+"");
        }
		errorWml.append("</p></card> </wml>");
	    handle(entity, errorWml.toString());
	}
}
