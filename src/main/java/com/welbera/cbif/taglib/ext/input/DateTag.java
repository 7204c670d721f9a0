/*
 * Renders an Ext JS DateField for a single date. doEndTag takes the initial text from the tag's
 * value or, when now is set, from the current time. It then builds the widget script, writes a
 * placeholder span and saves the script to the request.
 */
package com.welbera.cbif.taglib.ext.input;

import com.welbera.cbif.taglib.ext.base.SimpleInputBaseTag;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;

import javax.servlet.jsp.JspException;

public class DateTag extends SimpleInputBaseTag {

	/**
	 * Ext date format string; the default "Y-m-d" produces 10-character dates.
	 */
	private String format; // 数据输入格式

	/**
	 * When true and no value is given, the field starts at the current date.
	 */
	private Boolean now; // 是否缺省使用当前时间

	public DateTag() {
		format = "Y-m-d";
		now = false;
	}

	public int doEndTag() throws JspException {
		// 对基本的进行解释
		super.doEndTag();

		String time = "";
		// A given value wins over now; either way the text is formatted by BeanUnit and cut to its
		// first 10 characters, the length of "Y-m-d" output, and with neither the field starts
		// empty. The cut stays at 10 characters even if another format is set.
		if (BeanUnit.isNotEmpty(getValue()))
			time = BeanUnit.getFormatDateTimeStr(getValue()).substring(0, 10);
		else if (now)
			time = BeanUnit.getFormatDateTimeStr().substring(0, 10);

		FormatCode script = new FormatCode();
		script.add("var EXT_?;", getId());
		script.add("Ext.onReady(function(){");
		script.add("Ext.QuickTips.init();");
		script.add("    Ext.form.Field.prototype.msgTarget = 'side';");
		script.add("    EXT_? = new Ext.form.DateField ({", getId());
		script.add("          id:'?', ", getId());
		script.add("          name:'?', ", getName());
		script.add("          disabled:?, ", getDisabled());
		script.add("          readOnly:?, ", getReadOnly());
		script.add("          width:?, ", getWidth());
		script.add("          format:'?', ", getFormat());
		script.add("          maxLength:?, ", getSize());
		script.add("          allowBlank:?, ", getBlank());
		script.add("          value: '?', ", time);
		script.deleteFlag();
		script.add("    });");
		script.add("    EXT_?.render(HTML_?);", getId());
		script.add("});");

		// print to html
		ExtUnit writer = new ExtUnit(pageContext, pageContext.getOut());
		writer.writeHTML("<SPAN ID = 'HTML_" + getId() + "'></SPAN>");
		// save javascript to request.
		writer.saveJavaScriptToRequest(script.toStringBuffer());

		return EVAL_PAGE;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public Boolean getNow() {
		return now;
	}

	public void setNow(Boolean now) {
		this.now = now;
	}

}
