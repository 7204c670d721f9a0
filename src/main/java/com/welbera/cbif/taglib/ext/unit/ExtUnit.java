/*
 * Writes tag output to the JSP writer and collects JavaScript and HTML fragments in page-scope
 * attributes, so several tags on one page each add to one shared buffer. The caller supplies the
 * page context and the writer at construction, and every method uses them.
 */
package com.welbera.cbif.taglib.ext.unit;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class ExtUnit  {
	private PageContext pageContext = null;
	private JspWriter out = null;
	
	public ExtUnit(PageContext pageContext,JspWriter out){
		this.pageContext = pageContext;
	  	this.out=out;
	}
	
	/**
	 * 保存Js信息
	 * @param code
	 */
	public void saveJavaScriptToRequest(StringBuffer code){
		// The first call stores the caller's own buffer under ext_javascript, so later calls
		// append into that same object. setAttribute is repeated, but the stored reference does
		// not change.
		StringBuffer jscript = (StringBuffer)pageContext.getAttribute("ext_javascript");
		   if(jscript==null){
			   jscript = code;
			   pageContext.setAttribute("ext_javascript", jscript); 
		   }else{
			   jscript.append(code);
			   pageContext.setAttribute("ext_javascript", jscript); 
		   }
	}
	
	/**
	 * 保存Html信息
	 * @param code
	 */
	public void saveHtmlToRequest(StringBuffer code){
		// Same accumulation as saveJavaScriptToRequest, kept under ext_htmleditor.
		StringBuffer jscript = (StringBuffer)pageContext.getAttribute("ext_htmleditor");
		   if(jscript==null){
			   jscript = code;
			   pageContext.setAttribute("ext_htmleditor", jscript); 
		   }else{
			   jscript.append(code);
			   pageContext.setAttribute("ext_htmleditor", jscript); 
		   }
	}
	
	/**
	 * output到页面
	 * @param code
	 * @throws JspTagException
	 */
	public void writeHTML(String code) throws JspTagException {
		try {
			// Each call ends its output with a newline; an IOException comes out as a
			// JspTagException with no message.
			out.write(code+"\n");
		} catch (IOException e) {
			throw new JspTagException();
		}
	}
	
	/**
	 * print到页面
	 * @param code
	 * @throws JspTagException
	 */
	public void printHTML(String code)throws JspTagException {
		try {
			out.print(code+"\n");
		} catch (IOException e) {
			throw new JspTagException();
		}
	}
	
}
