/*
 * Chooses the HTTP content type of an XHTML channel response. The charset comes from the net type
 * stored in the entity's transaction flow context, and the media type comes from the client's
 * Accept header.
 */
package com.welbera.cbif.cbi.xhtml;

import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.html.HtmlChannelResponseBean;
import com.welbera.cbif.etp.base.ETPConstance;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Description: Channel Response Bean Handler for xhtml client.</p>
 *
 */
public class XhtmlChannelResponseBean extends HtmlChannelResponseBean {
  /**
   * Do nothing.
   */
  public XhtmlChannelResponseBean() {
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

    // Stays empty when the context lookup throws, so getCharSet is then asked for the charset of
    // an empty net type.
    String netType = "";
    try {
      netType = (String) entity.getTransFlowContext().getValueAt("netType");
    }
    catch (Exception ex) {

    }
    String charset = ETPConstance.getCharSet(netType, true);

    String accept = servletRequest.getHeader("accept"); //NOTE - from Request
    // A missing Accept header is treated as empty, which falls through to text/html.
    if (accept == null) {
      accept = "";
    }

    // The WAP XHTML type is checked first, so a header listing both types, e.g.
    // "application/xhtml+xml, application/vnd.wap.xhtml+xml", gets application/vnd.wap.xhtml+xml.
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

}
