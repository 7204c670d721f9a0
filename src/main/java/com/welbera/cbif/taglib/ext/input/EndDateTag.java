/*
 * Renders the end field of a date range as an Ext JS DateField. The startDate attribute names the
 * start field and is passed as startDateField next to the 'daterange' vtype, so the two fields can
 * be validated together. The initial value is the tag's value cut to a date.
 */
package com.welbera.cbif.taglib.ext.input;

import com.welbera.cbif.taglib.ext.base.SimpleInputBaseTag;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class EndDateTag extends SimpleInputBaseTag {

	/**
	 * Id of the paired start-date field; the tag expects it to be set.
	 */
	private String startDate;

	private String format;

	public EndDateTag() {
		// The default "Y-m-d" matches the 10-character cut of the value below.
		format = "Y-m-d";
	}

	public int doEndTag() throws JspException {
		// 对基本的进行解释
		super.doEndTag();

		// A missing startDate writes a notice into the page and rendering continues; SKIP_PAGE is
		// returned only if that write fails.
		if (StringUtil.isNullorEmpty(getStartDate())) {
			try {
				pageContext.getOut().write("startDate is null");
			} catch (IOException e) {
				return SKIP_PAGE;
			}
		}

		String endDate = "";
		// Unlike the single date tag there is no now option, so without a value the field starts
		// empty; otherwise the formatted value is cut to its first 10 characters.
		if (BeanUnit.isNotEmpty(getValue()))
			endDate = BeanUnit.getFormatDateTimeStr(getValue()).substring(0, 10);

		FormatCode script = new FormatCode();
		script.add("var EXT_?;", getId());
		script.add("Ext.onReady(function(){");
		script.add("Ext.QuickTips.init();");
		script.add("    EXT_? = new Ext.form.DateField({", getId());
		script.add("          id: '?', ", getId());
		script.add("          name: '?', ", getName());
		script.add("          width: ? , ", getWidth());
		script.add("          maxLength:?, ", getSize());
		script.add("          disabled: ?, ", getDisabled());
		script.add("          readOnly: ?, ", getReadOnly());
		script.add("          format: '?', ", getFormat());
		script.add("          allowBlank:?, ", getBlank());
		script.add("          startDateField:'?', ", getStartDate());
		script.add("          value: '?', ", endDate);
		script.add("          vtype: 'daterange'");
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

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

}
