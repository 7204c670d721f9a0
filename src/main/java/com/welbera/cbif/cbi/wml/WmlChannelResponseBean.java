/*
 * Reuses HtmlChannelResponseBean but labels the servlet response as WML, with the charset from
 * ETPConstance.getCharSet(true).
 */
package com.welbera.cbif.cbi.wml;

import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.html.HtmlChannelResponseBean;
import com.welbera.cbif.etp.base.ETPConstance;

import javax.servlet.http.HttpServletResponse;

/**
 * <p>描述: 类似HtmlChannelResponseBean，主要负责向终端浏览器输出WML</p>
 */
public class WmlChannelResponseBean extends HtmlChannelResponseBean{
	public void setContentType(CBIEntity entity){
		// The channel response must be an HttpServletResponse, or the cast throws.
		HttpServletResponse response = (HttpServletResponse)entity.getChannelResponse();
	    response.setContentType("text/vnd.wap.wml; charset="+ETPConstance.getCharSet(true));
	}
}
