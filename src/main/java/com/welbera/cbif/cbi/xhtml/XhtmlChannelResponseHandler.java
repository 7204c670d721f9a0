/*
 * Sends XHTML-channel responses: it sets the content type from the Accept header, and on failure
 * it builds an error page from a template file and passes it to the inherited handle method.
 * handleException picks the link target: the configured exception page when the request's
 * sessionId resolves to a session context, and the configured home page otherwise. It then calls
 * handleError, which turns the failure into a TransactionFailException and fills the template's
 * <$1> and <$2> placeholders with escaped error details.
 */
package com.welbera.cbif.cbi.xhtml;

import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.html.HtmlChannelResponseHandler;
import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.TransactionFailException;
import com.welbera.cbif.etp.session.CBISessMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Description: Response handler for XHTML Client.</p>
 *
 */
public class XhtmlChannelResponseHandler extends HtmlChannelResponseHandler {
  /**
   * Do nothing.
   */
  public XhtmlChannelResponseHandler() {
    super();
  }

  /**
   * Set the response content type according to the request's Accept header
   * @param entity CBIEntity
   */
  public void setContentType(CBIEntity entity) {
    HttpServletRequest servletRequest = (HttpServletRequest) entity.
        getChannelRequest();
    HttpServletResponse servletResponse = (HttpServletResponse) entity.
        getChannelResponse();

    // Left empty if the flow context lookup fails, so the charset is whatever getCharSet returns
    // for an empty net type.
    String netType = "";
    try {
      netType = (String) entity.getTransFlowContext().getValueAt("netType");
    }
    catch (Exception ex) {

    }
    String charset = ETPConstance.getCharSet(netType, true);

    String accept = servletRequest.getHeader("accept"); //NOTE - from Request
    if (accept == null) {
      accept = "";
    }

    // These are substring checks with WAP XHTML tested first. A header naming both types gets the
    // WAP type, and a header naming neither, or an absent header, gets text/html.
    if (accept.indexOf("application/vnd.wap.xhtml+xml") != -1) {
      servletResponse.setContentType("application/vnd.wap.xhtml+xml; charset=" +
                                     charset);
    }
    else if (accept.indexOf("application/xhtml+xml") != -1) {
      servletResponse.setContentType("application/xhtml+xml; charset=" +
                                     charset);
    }
    else {
      servletResponse.setContentType("text/html; charset=" +
                                     charset);
    }

  }

  /**
   * Handle exceptions cause by ETP
   * @param entity CBIEntity
   * @param exception Exception
   */
  protected void handleException(CBIEntity entity, Exception exception) {
    HttpServletRequest request = null;
    Context conText = null;
    String sessionId = null;
    request = (HttpServletRequest) entity.getChannelRequest();
    if (request != null) {
      // The sessionId is read only when a channel request exists; otherwise it stays null and the
      // home-page branch is taken.
      sessionId = (String) entity.getRequestValue("sessionId");
    }

    // A blank or whitespace-only sessionId skips the session lookup, and a lookup that throws also
    // leaves conText null.
    if (sessionId != null && sessionId.trim().length() != 0) {
      try {
        conText = CBISessMgr.getInstance().getContextBySessionId(sessionId);
      }
      catch (Exception ex) {
      }
    }
    String url = "";
    // A session context means the user had a session, so the link goes to the exception page;
    // without one it goes to the home page. Each page name keeps its built-in default if reading
    // the xhtmlClient setting throws.
    if (sessionId != null && conText != null) { //NOTE - There is a TrxFlowCtx
      String pageName = "wap/main.jsp";
      try {
        pageName = (String) ETPConfigs.getETPConfigs().getSettings().
            getValueAt("xhtmlClient.exceptionPage");    
      }
      catch (Exception ex) {
      }
      // The link is relative to the web app's context path, e.g. context path /app with the
      // default page gives /app/wap/main.jsp.
      url = request.getContextPath() + "/" + pageName;
    }
    else {
      String pageName = "wap/logon.jsp";
      try {
        pageName = (String) ETPConfigs.getETPConfigs().getSettings().
            getValueAt("xhtmlClient.homePage");        
      }
      catch (Exception ex) {
      }
      url = request.getContextPath() + "/" + pageName;
    }
    handleError(entity, exception, url);

  }

  /**
   * Handle different types of errors
   * @param entity CBIEntity
   * @param exception Exception
   * @param url String
   */
  protected void handleError(CBIEntity entity, Exception exception, String url) {
    // transaction type 0 is the logon flow
    boolean isLogon = entity.getTrxType() == 0 ?
        true :
        false;

    // A TransactionFailException is used as it is. Any other exception is wrapped with code
    // ETP_SYS_001 and its stack text, and a null exception gets code ETP_SYS_002 with a fixed
    // unknown-error message.
    TransactionFailException tfe;

    if (exception != null) {
      if (TransactionFailException.class.isInstance(exception)) {
        tfe = (TransactionFailException) exception;
      }
      else {
            tfe = new TransactionFailException("ETP_SYS_001",
                                               "XhtmlChannelResponseHandler.handleError()",
                                               exception.getMessage(),
                                               ETPConstance.getExceptionStackMsg(
                exception));
          }
        }
        else {
          tfe = new TransactionFailException("ETP_SYS_002",
                                             "XhtmlChannelResponseHandler.handleError()",
                                             "系统未知错误",
                                             "");
        }

        // The template is read from the etpxhtm.msg file path; when that yields null, the report
        // becomes a short not-found notice instead.
        String errorreport = ETPConstance.getASCIIFileContent(ETPConstance.
            getFilePath("etpxhtm.msg"));
        if (errorreport == null) {
          errorreport = "no file " + ETPConstance.getFilePath("etphtm.msg") +
              " found. ";
        }
        // Only the first <$1> is replaced, and the +4 skips the four characters of the tag. It
        // receives the escaped error code, then either a retry-logon link for trxType 0 or the
        // display message followed by a link back. A blank display message is replaced by a
        // system-busy or duplicate-submit default.
        int tagpos = errorreport.indexOf("<$1>");
        if (tagpos != -1) {
          StringBuffer sb = new StringBuffer();
          sb.append("错误编码：");
          sb.append(escapeHtml(tfe.getCode()));
          sb.append("<br/>");
          if (isLogon) {
            sb.append("错误信息：登录系统失败,请<a href='");
            sb.append(url);
            sb.append("'>重新尝试！</a>");
          }
          else {
            String showMsg = tfe.getDisplayMessage();
            if (showMsg == null || showMsg.trim().length() == 0) {
              showMsg = "交易系统忙或交易请求重复提交，请稍候再试！";
            }
            sb.append("错误信息："+escapeHtml(showMsg)+"<br/>");
            sb.append("<a href='" + url + "'>请重新登录</a>");
          }
          sb.append("<br/>");

          errorreport = errorreport.substring(0, tagpos) + sb.toString() +
              errorreport.substring(tagpos + 4);
        }

        // <$2> is searched after the first substitution and gets the error location, message and
        // stack text, each escaped.
        tagpos = errorreport.indexOf("<$2>");
        if (tagpos != -1) {
          StringBuffer sb = new StringBuffer();
          sb.append("出错位置：");
          sb.append(escapeHtml(tfe.getErrorLocation()));
          sb.append("<br/>出错内容：");
          sb.append(escapeHtml(tfe.getMessage()));
          sb.append("<br/>出错堆栈：");
          sb.append(escapeHtml(tfe.getErrorMsg()));
          sb.append("<br/>");

          errorreport = errorreport.substring(0, tagpos) + sb.toString() +
              errorreport.substring(tagpos + 4);
        }

        // The finished page text is written out by the inherited handle method.
        handle(entity, errorreport);
      }

  /**
   * Encode plain text for output inside the XHTML page
   * @param text String
   * @return String
   */
  private static String escapeHtml(String text) {
    // Null passes through as null; otherwise five HTML-significant characters become entities,
    // e.g. a<b&'c' becomes a&lt;b&amp;&#39;c&#39;.
    if (text == null) {
      return null;
    }
    StringBuffer out = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '&': out.append("&amp;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }
    }
