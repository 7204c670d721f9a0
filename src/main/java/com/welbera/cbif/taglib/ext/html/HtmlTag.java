/*
 * A JSP tag that writes the document type line and the opening html element, lets its body render
 * inline, then closes the page. At the end it gathers script and style buffers that other tags
 * left in page scope: "ext_htmleditor" code, "ext_imagecombobox" CSS inside a style block, and
 * "ext_javascript" inside a script block. All three are emitted only when the JavaScript buffer is
 * non-empty, and the assembled output is written only while ExtConstant.Listener is true.
 */
package com.welbera.cbif.taglib.ext.html;

import com.welbera.cbif.taglib.ext.base.ExtConstant;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class HtmlTag extends TagSupport {
	private static final long serialVersionUID = 7766451611806129202L;
	
	/**
	 * The default is an HTML 4.01 Transitional doctype; setW3c replaces the whole line.
	 */
	private String w3c = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">";
	private String xmlns = "";

	public HtmlTag() {
	}
	
	public int doStartTag() throws JspException {
		FormatCode formatCode = new FormatCode();
		formatCode.add("?", getW3c());
		formatCode.add("");
		// The xmlns attribute appears on the html element only when a non-empty value was set.
		if (BeanUnit.isNotEmpty(xmlns)){
			formatCode.add("<html xmlns = \"?\">", getXmlns());
		}
		else{
			formatCode.add("<html>");
		}
		
		ExtUnit extUnit = new ExtUnit(pageContext, pageContext.getOut());
		extUnit.writeHTML(formatCode.toString());
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		StringBuffer stringBuffer = (StringBuffer)pageContext.getAttribute("ext_javascript");
		
		FormatCode formatCode = new FormatCode();
		// The editor and combobox buffers are looked at only when the JavaScript buffer has
		// content; otherwise just the closing tag is prepared.
		if (stringBuffer != null && BeanUnit.isNotEmpty(stringBuffer.toString())){
			formatCode.add("\n\n\n\n");
			//取得在页面中的htmleditor组件的JS代码
			StringBuffer stringBufferHtmlEditor = (StringBuffer)pageContext.getAttribute("ext_htmleditor");
			if ((stringBufferHtmlEditor != null) && BeanUnit.isNotEmpty(stringBufferHtmlEditor.toString())){
				formatCode.add(stringBufferHtmlEditor.toString());
				formatCode.add("\n\n\n\n");
			}
			pageContext.removeAttribute("ext_htmleditor");
			
			//旋转ImageCombobox的CSS样式
			StringBuffer stringBufferImageCombobox = (StringBuffer)pageContext.getAttribute("ext_imagecombobox");
			if ((stringBufferImageCombobox != null) && BeanUnit.isNotEmpty(stringBufferImageCombobox.toString())){
				formatCode.add("<style>");
				formatCode.add(stringBufferImageCombobox.toString());
				formatCode.add("</style>");
				formatCode.add("\n\n\n\n");
			}
			pageContext.removeAttribute("ext_imagecombobox");
			
			formatCode.add("<script>");
			formatCode.add(stringBuffer.toString());
			formatCode.add("</script>");
			formatCode.add("\n\n\n\n");
		}
		
		formatCode.add("</html>");
		pageContext.removeAttribute("ext_javascript");
		
		ExtUnit extUnit = new ExtUnit(pageContext, pageContext.getOut());
		// When Listener is false, only a bare closing tag is written, and the gathered scripts are
		// dropped even though ext_javascript was already removed.
		if (ExtConstant.Listener){
			extUnit.writeHTML(formatCode.toString());
		}else{
			extUnit.writeHTML("\n</html>");
		}
		return EVAL_PAGE;
	}
	
    public String getW3c() {
        return w3c;
    }

    public void setW3c(String w3c) {
    	this.w3c = w3c;
    }
    
    public String getXmlns() {
        return xmlns;
    }

    public void setXmlns(String xmlns) {
    	this.xmlns = xmlns;
    }    

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
