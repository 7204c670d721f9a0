/*
 * Writes a full-page loading overlay in one block. The output holds CSS for a white mask and a
 * centered indicator, then a script, then the mask and container divs. The script waits 250 ms,
 * removes the indicator through Ext and fades the mask out. The indicator with its image and
 * message is written only while logo is true. A write failure is printed and the page still
 * continues.
 */
package com.welbera.cbif.taglib.ext.function;

import com.welbera.cbif.taglib.ext.unit.FormatCode;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p name="">页面加载loading效果栏</p>
 */
public class LoadTag extends BodyTagSupport {
	/**
	 * Placed directly before "/ext3/xsh/images/loader.gif", so "/app" gives the image path
	 * "/app/ext3/xsh/images/loader.gif".
	 */
	private String href;    //网站根路径
	private boolean logo = true; //是否显示加载提示
	
	public LoadTag() {
		
	}

	@SuppressWarnings("static-access")
	public int doEndTag() throws JspException {
		FormatCode code = new FormatCode();
		code.add("");
		code.add("<style>");
		// The mask has z-index 20000 and the indicator 20001, so the indicator sits above the
		// white mask that covers the page.
		code.add("   #loading-mask{position:absolute;left:0;top:0;width:100%;height:100%;z-index:20000;background-color:white;}");
		code.add("   #loading{position:absolute;left:45%;top:40%;padding:2px;z-index:20001;height:auto;}");
		code.add("   #loading .loading-indicator{background:white;color:#444;font:bold 13px tahoma,arial,helvetica;padding:10px;margin:0;height:auto;}");
		code.add("   #loading-msg {font: normal 10px arial,tahoma,sans-serif;}");
		code.add("</style>");
		
		code.add("<script>");
		// The timer callback looks the elements up by id; those divs are written after this
		// script, so the lookup happens only when the timer fires.
		code.add("   setTimeout(function(){ ");
		code.add("     Ext.get('loading').remove();");
		code.add("     Ext.get('loading-mask').fadeOut({remove:true});");
		code.add("}, 250);");
		code.add("</script>");
		
		code.add("<div id=\"loading-mask\" style=\"\"></div>");
		code.add("<div id=\"loading\">");
		// With logo false, an empty loading div is still written alongside the mask.
		if(logo ) {
			code.add("  <div class=\"loading-indicator\">");
			code.add("    <img src=\""+ href +"/ext3/xsh/images/loader.gif\" width=\"32\" height=\"32\" style=\"margin-right:8px;float:left;vertical-align:top;\"/>");
			code.add("    页面加载<br />");
			code.add("    <span id=\"loading-msg\">读取数据中!请稍后......</span>");
			code.add("  </div>");
		}
		code.add("</div>");
		
		try {
			this.pageContext.getOut().write(code.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return BodyTagSupport.EVAL_PAGE;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public boolean isLogo() {
		return logo;
	}

	public void setLogo(boolean logo) {
		this.logo = logo;
	}

	
}
