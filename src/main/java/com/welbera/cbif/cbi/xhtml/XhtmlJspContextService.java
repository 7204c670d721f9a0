/*
 * Builds the URL strings and hidden form fields that XHTML JSP pages use to carry the session id,
 * net type, token, page id and flow names into the next request. The URL methods join parameters
 * with &amp; rather than a bare &, so the text can sit inside XHTML markup. They take the session
 * and net type parts from the inherited getSessionIdParam and getNettypeParam. The hidden-field
 * methods read the inherited sessionId and netType fields. Each composite builder catches any
 * exception, reports it to the monitor, and returns whatever was appended before the failure.
 */
package com.welbera.cbif.cbi.xhtml;

import com.welbera.cbif.cbi.base.ValidateRequestService;
import com.welbera.cbif.cbi.html.ETPJspContextService;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;

/**
 * <p>Description:
 * Java util for implementation of getFullJspUrl.
 *  </p>
 *
 */
public class XhtmlJspContextService
    extends ETPJspContextService {

  /**
   * Return the full URL with session id and net type parameters
   *
   * @param jspName String
   * @return String
   */
  public String getFullJspUrl(String jspName) {
    // Starts a query string with ? when none exists. For example, a.jsp becomes a.jsp?<session
    // param>&amp;<nettype param>, and a.jsp?x=1 becomes a.jsp?x=1&amp;<session param>&amp;<nettype
    // param>. The result then goes through encodeUrl.
    String dump = getSessionIdParam();
    StringBuffer sb = new StringBuffer();
    if (jspName.indexOf("?") == -1) { // NOTE - No query string yet
      sb.append(jspName).append("?").append(dump).
          append("&amp;").
          append(getNettypeParam());
      return encodeUrl(sb.toString());
    }
    sb.append(jspName).append("&amp;").append(dump).
        append("&amp;").
        append(getNettypeParam());
    return encodeUrl(sb.toString());
  }

  /**
   * Return the encoded full URL with session id and net type parameters
   *
   * @param jspName String
   * @return String
   */
  public String getEncodeFullJspUrl(String jspName) {
    // Builds the same string as getFullJspUrl but passes it to encodeJspUrl instead of encodeUrl.
    String dump = getSessionIdParam();
    StringBuffer sb = new StringBuffer();
    if (jspName.indexOf("?") == -1) { // NOTE - No query string yet
      sb.append(jspName).append("?").append(dump).
          append("&amp;").
          append(getNettypeParam());
      return encodeJspUrl(sb.toString());
    }
    sb.append(jspName).append("&amp;").append(dump).
        append("&amp;").
        append(getNettypeParam());
    return encodeJspUrl(sb.toString());
  }

  /**
   * Return sessionId using hidden field
   * @return String
   */
  public String getSessionIdHtmlHiddenField() {
    // Without a session id no field is emitted, so a form built from this sends no sessionId
    // parameter.
    if (this.sessionId == null)
      return "";
    return "<input type=\"hidden\" name=\"sessionId\" value=\"" + this.sessionId + "\"/>";
  }

  /**
   * Return token using hidden field
   * @return String
   */
  public String getTokenHtmlHiddenField() {
    // The token value comes from the tokenBak entry, looked up with the flag true, and the field
    // is omitted when that entry is null.
    String token = getStringValue("tokenBak",true);
    if (token == null)
      return "";
    return "<input type=\"hidden\" name=\"token\" value=\"" + token + "\"/>";
  }
  /**
   * Return netType using hidden field
   * @return String
   */
  public String getNetTypeHtmlHiddenField() {
    if (this.netType == null)
      return "";
    return "<input type=\"hidden\" name=\"netType\" value=\"" + this.netType + "\"/>";
  }

  /**
   * Return more parameters using hidden field
   * @param parentContextName String
   * @param transactionFlowName String
   * @return String
   */
  public String getRequiredHtmlHiddenFields(String parentContextName,
                                            String transactionFlowName) {
    StringBuffer sb = new StringBuffer();
    try {
      // The next page id is fetched before anything is appended, so if this call throws, the
      // method returns an empty string.
      String nexPageId = ValidateRequestService.getInstance().getNextPageId(this.
          sessionId);

      sb.append(getSessionIdHtmlHiddenField());
      sb.append("\n");
      sb.append(getNetTypeHtmlHiddenField());
      sb.append("\n");
      // Fields follow in the order parentContextName, transactionFlowName, pageId; a null argument
      // is written as the text null by StringBuffer.append.
      sb.append("<input type=\"hidden\" name=\"").
          append("parentContextName").append("\" value=\"").append(
          parentContextName).append("\"/>\n").
          append("<input type=\"hidden\" name=\"").append(
          "transactionFlowName").append("\" value=\"").append(
          transactionFlowName).append("\"/>\n").
          append("<input type=\"hidden\" name=\"").append("pageId").
          append("\" value=\"").append(nexPageId).append("\"/>");
    }
    catch (Exception ex) {
      ETPConstance.sendMessageToMonitor(
          "->HTML",
          "Could not render necessary fields to the JSP. Exception occured: " +
          ex.getMessage(), ETPConfigs.getETPConfigs().getTID());
    }

    return sb.toString();
  }
    /**
     * 获取防重复提交令牌标签
     * @param parentContextName String
     * @param transactionFlowName String
     * @return String
     */
    public String getRequiredHtmlHiddenFieldsNoPageId(String parentContextName,
                                            String transactionFlowName) {
    // Differs from getRequiredHtmlHiddenFields by emitting the token field instead of a pageId
    // field, so it never consults ValidateRequestService.
    StringBuffer sb = new StringBuffer();
    try {
      sb.append(getSessionIdHtmlHiddenField());
      sb.append("\n");
      sb.append(getNetTypeHtmlHiddenField());
      sb.append("\n");
      sb.append(getTokenHtmlHiddenField());
      sb.append("\n");
      sb.append("<input type=\"hidden\" name=\"").
          append("parentContextName").append("\" value=\"").append(
          parentContextName).append("\"/>\n").
          append("<input type=\"hidden\" name=\"").append(
          "transactionFlowName").append("\" value=\"").append(
          transactionFlowName).append("\"/>");
    }
    catch (Exception ex) {
      ETPConstance.sendMessageToMonitor(
          "->HTML",
          "Could not render necessary fields to the JSP. Exception occured: " +
          ex.getMessage(), ETPConfigs.getETPConfigs().getTID());
    }
    return sb.toString();
  }

  /**
   * Return more parameters using parameters
   * @param parentContextName String
   * @param transactionFlowName String
   * @param pageInclude boolean
   * @return String
   */
  public String getRequiredHtmlParams(String parentContextName,
                                      String transactionFlowName,
                                      boolean pageInclude) {
    StringBuffer sb = new StringBuffer();
    try {
      // The page id here comes from the inherited getPageId rather than from
      // ValidateRequestService.
      sb.append("parentContextName").append("=").
          append(parentContextName).append("&amp;").
          append("transactionFlowName").append("=").append(
          transactionFlowName).append("&amp;").
          append("pageId").append("=").append(getPageId());

      // A standalone request carries session id and net type. An included page gets
      // pageInclude=true instead, e.g. ...&amp;pageId=P&amp;pageInclude=true.
      if (!pageInclude) {
        sb.append("&amp;").append(getSessionIdParam()).append("&amp;").
            append(getNettypeParam());
      }
      else {
        sb.append("&amp;").append("pageInclude").append("=").append(pageInclude);
      }
    }
    catch (Exception ex) {
      ETPConstance.sendMessageToMonitor(
          "->HTML",
          "Could not render necessary fields to the JSP. Exception occured: " +
          ex.getMessage(), ETPConfigs.getETPConfigs().getTID());
    }
    return sb.toString();
  }

  /**
   * Return HTML url with transaction, state, trans
   * @param transactionFlowName String
   * @param stateName String
   * @param nextTransitionName String
   * @return String
   */
  public String getTransactionFlowHtmlURL(String transactionFlowName,
                                          String stateName,
                                          String nextTransitionName) {
    StringBuffer sb = new StringBuffer();
    try {
      // The URL starts with the application web path, the request servlet URL and the
      // transactionFlowName parameter, which is always present.
      sb.append(getAppFullWebPath())
          .append(getRequestServletUrl()).
	  append("?").
	  append("transactionFlowName").append("=").
          append(transactionFlowName);

      // stateName and nextTransitionName are added only when non-null and non-empty. Session id,
      // net type and token are appended last whenever no exception occurs.
      if (stateName != null && !"".equals(stateName))
        sb.append("&amp;").append("stateName").append("=").
            append(stateName);

      if (nextTransitionName != null && !"".equals(nextTransitionName))
        sb.append("&amp;").append("nextTransitionName").append("=").
            append(nextTransitionName);
      sb.append("&amp;").append(getSessionIdParam()).
          append("&amp;").append(getNettypeParam()).
          append("&amp;").append(getTokenParam());
    }
    catch (Exception ex) {
      ETPConstance.sendMessageToMonitor(
          "->HTML",
          "Could not render necessary fields to the JSP. Exception occured: " +
          ex.getMessage(), ETPConfigs.getETPConfigs().getTID());

    }

    return sb.toString();
  }

}
