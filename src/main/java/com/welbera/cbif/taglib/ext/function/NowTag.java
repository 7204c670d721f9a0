/*
 * Prints a date formatted with the format pattern. The date attribute is printed when it is set;
 * otherwise the server's current time is printed when now is true. An empty format, or a missing
 * date without now, writes a plain-text notice into the page. Processing then continues, and a
 * notice does not stop the tag.
 */
package com.welbera.cbif.taglib.ext.function;

import com.welbera.cbif.util.StringUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p name="">获取服务器时间 date为null在now为true</p>
 */
public class NowTag extends BodyTagSupport {
	private String format = "yyyy-MM-dd HH:mm:ss";
	private Date date;
	/**
	 * Only consulted when date is null; a set date always takes precedence.
	 */
	private boolean now = false; //获取当前时间
	
	public NowTag() {
		
	}

	@SuppressWarnings("static-access")
	public int doEndTag() throws JspException {
		StringBuffer result = new StringBuffer(100);
        if (StringUtil.isNullorEmpty(this.getFormat())) {
            try {
                  pageContext.getOut().write("now ext tag:format is null");
            } catch (IOException e) {
                // The tag ends without printing a date only when writing the notice itself fails.
                return SKIP_BODY;
            }
        }
        // When neither a date nor now is given, this notice is the whole output, because result
        // stays empty below.
        if (this.getDate() == null  && !now) {
            try {
                  pageContext.getOut().write("now ext tag:date is null");
            } catch (IOException e) {
                return SKIP_BODY;
            }
        }
        if(date != null){
            result.append(getFormatDate(date));
        }else if(now){
        	// The time is taken when the tag ends, not when its attributes were set.
        	result.append(getFormatDate(new Date()));
        }
		try {
			this.pageContext.getOut().write(result.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return BodyTagSupport.EVAL_PAGE;
	}
	
	public String getFormatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isNow() {
		return now;
	}

	public void setNow(boolean now) {
		this.now = now;
	}

	
}
