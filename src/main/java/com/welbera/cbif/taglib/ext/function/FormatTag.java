/*
 * Reformats the tag's date attribute and writes the result to the page. In doEndTag a non-empty
 * date string goes through BeanUnit, which converts it to a normalized string and then to a Date.
 * That Date is rendered with a SimpleDateFormat built from the format attribute.
 */
package com.welbera.cbif.taglib.ext.function;

import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p name="">格式化日期、字符串</p>
 */
public class FormatTag extends BodyTagSupport {
	private String format = "yyyy-MM-dd HH:mm:ss";
	private String date;
	
	public FormatTag() {
		
	}

	@SuppressWarnings("static-access")
	public int doEndTag() throws JspException {
		FormatCode code = new FormatCode();
		try {
			if(BeanUnit.isNotEmpty(date) ) {
				// The converted string is written back into the date field, so the tag instance
				// keeps the converted value rather than the attribute text.
				date = BeanUnit.getFormatDateTimeStr(date);
				code.add(getFormatDate(BeanUnit.getStringToDateTime(date)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.pageContext.getOut().write(code.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return BodyTagSupport.EVAL_PAGE;
	}
	
	public String getFormatDate(Date date) {
        // A new formatter is built on each call from the current format value, so a pattern
        // changed through setFormat takes effect on the next call.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	
}
