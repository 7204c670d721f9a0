/*
 * Emits a clickable image whose source is the verification image servlet under the application's
 * full web path, plus a small script that reloads the image when it is clicked.
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.etp.base.ETPConstance;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * 
 * 产生验证码显示标签
 * 
 */
public class EImg extends ETPBaseTag {

	private static final long serialVersionUID = 1L;

	public final static String IMG_SERVLET = "servlet/RandomImageGeneratorServlet";

	/**
	 * The current-time query parameter makes each rendered URL distinct, so a cached image is not
	 * reused.
	 */
	public int doEndTag() throws JspException {
		/**
		 * 返回的HTML代码，如果需要改变显示验证码的样式，请修改下面的html代码。
		 */
		String imgUrl = ETPConstance
				.getAppFullWebPath((HttpServletRequest) pageContext
						.getRequest())
				+ IMG_SERVLET
				+ "?currentTimeMillis=" + System.currentTimeMillis();
		StringBuffer html = new StringBuffer("");
		// On its first call, refresh saves the image's src in a global variable. On every click it
		// then sets src to that saved URL plus a fresh timestamp parameter.
		html.append("<img src=\"" + imgUrl + "\"").append(
				"  style=\"cursor:pointer;\"  ").append(
				"onclick=\"refresh(this);\"  alt=\"换一张\">\n").append(
				"<script language=\"JavaScript\">\n").append(
				"var initRandomImgServletUrl;\n") // 记录初始imgUrl的变量
				.append("function refresh(obj){\n").append(
						"if(initRandomImgServletUrl==null){\n").append(
						"initRandomImgServletUrl=obj.src;\n}\n").append(
						"obj.src = initRandomImgServletUrl +\"?t=\"+(new Date()).valueOf();\n}\n")
				.append("</script>");

		outHtmlStr(html.toString());
		return EVAL_PAGE;
	}
}
