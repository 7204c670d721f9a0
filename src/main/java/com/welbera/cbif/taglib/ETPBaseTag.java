/*
 * Base for the tags: it fetches the transaction context stored under the "transFlowCtx" attribute,
 * searching the page, request, session and application scopes in that order, and offers helpers
 * that write HTML attributes and red error messages. Subclasses call initTransCtx at the start of
 * a tag before they read transCtx.
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.tagext.BodyTagSupport;

public abstract  class ETPBaseTag extends BodyTagSupport{
	
	protected static final String Tag_Event_Onchange="onchange";
	
	/**
	 * 上下文
	 */
	protected Context transCtx;
	
	/**
	 * 样式
	 */
	protected String cssClass;
	
	protected String onchange;
	
	/**
	 * 获取当前上下文
	 * @return
	 */
	public Context getTransFlowCtx() {
		try {
			// A lookup failure yields null, so callers must cope with a missing context.
			return (Context) this.pageContext.findAttribute("transFlowCtx");
		} catch (Exception e) {
			return null;
		}
	}
	
	public void initTransCtx(){
		transCtx = this.getTransFlowCtx();
	}
	
	protected void preparedEventHtml(StringBuffer buff){
		preparedAttrHtml(buff,Tag_Event_Onchange,this.getOnchange());
	}
	
	/**
	 * Null or empty values write nothing; otherwise a space, the name and the quoted value are
	 * appended as given.
	 */
	protected void preparedAttrHtml(StringBuffer buff,String attr,Object value){		
		if(value != null && !"".equals(value)){
			buff.append(" ");
			buff.append(attr);
			buff.append("=\"");
			buff.append(value);
			buff.append("\"");			
		}
	}
	
	/**
	 * 页面输出结果同时防止程序异常中断
	 * @param attr
	 * @param errmsg
	 */
	public int pageOut(String attr, String errmsg) {
		StringBuffer sb = new StringBuffer("");
		sb.append("<span><font color=\"red\">please define the attribute[").append(attr).append("] correctly");
		if (!StringUtil.isNullorEmpty(errmsg)) {
			sb.append("," + errmsg);
		}
		sb.append("</font></span>");
		try {
			pageContext.getOut().write(sb.toString());
		} catch (Exception e) {
		}
		// Returning SKIP_PAGE lets a caller end its tag and the rest of the page with a single
		// return of pageOut.
		return SKIP_PAGE;
	}
	
	/**
	 * 输出信息
	 * @param html
	 */
	public void outHtmlStr(String html){
		try {
			try {
				pageContext.getOut().write(html);
			} catch (Exception e) {
				// If writing fails, the exception message is written instead; a failure of that
				// second write is dropped.
				pageContext.getOut().write("<span><font color=\"red\">" + e.getMessage() + "</font></span>");
			}			
		} catch (IOException e) {
		}
	}
	
	/**
	 * 准备标签元素属性
	 * @param param
	 * @param value
	 * @return
	 */
	public  String htmlStr(String param,String value){
		if (!StringUtil.isNullorEmpty(value)) {
			return "  " + param + "=\"" + value + "\"   ";
		}
		return "";
	}
	
	public void release() {
		super.release();
	}
	
	public String getCssClass() {
		// Never returns null: an unset class reads as "" and set values are trimmed.
		if (cssClass == null) {
			cssClass = "";
		}
		return cssClass.trim();
	}
	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}
	public Context getTransCtx() {
		return transCtx;
	}
	public void setTransCtx(Context transCtx) {
		this.transCtx = transCtx;
	}
	public String getOnchange() {
		return onchange;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}
	
}
