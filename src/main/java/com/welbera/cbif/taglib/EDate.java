/*
 * Prints a date-time stored as text in a context, reformatted with a SimpleDateFormat pattern.
 * doStartTag fills in the default pattern and scope, and skips the body when dataName is blank.
 * doEndTag finds the scope context, reads the value under dataName, parses it with
 * Timestamp.valueOf and writes the formatted text. A missing context or element writes nothing.
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.util.ContextUtil;
import com.welbera.cbif.util.StringUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.servlet.jsp.JspException;

public class EDate extends ETPBaseTag {
	private static final long serialVersionUID = 1L;

	private String dataName;// 日期的名称
	private String reg;// 输出的格式
	private String scope;// 源数据的作用范围

	public int doStartTag() throws JspException {
		initTransCtx();

		// Defaults are written into the fields, so they stay set on a reused instance.
		if (StringUtil.isNullorEmpty(reg))
			this.setReg("yyyy-MM-dd HH:mm:ss");
		if (StringUtil.isNullorEmpty(scope))
			this.setScope("transFlow");

		if (StringUtil.isNullorEmpty(dataName))
			return SKIP_BODY;
		else
			return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		// Built before any check, so an invalid pattern throws IllegalArgumentException even when
		// dataName is blank.
		SimpleDateFormat sdf = new SimpleDateFormat(reg);
		String text = "";
		if (StringUtil.isNullorEmpty(dataName)) {
			return pageOut("dataName", "");
		}
		if (transCtx == null) {
			return pageOut("transCtx", "");
		}

		try {
			// 取出数据名称：从scope类型的Context中查找，没有该类型的Context时不输出
			Context scopeCtx = ContextUtil.getContextByType(transCtx, scope);
			if (scopeCtx == null) {
				return EVAL_PAGE;
			}
			DataElement rowDataEle = scopeCtx.getElementAt(dataName);
			text = (String) rowDataEle.getValue();
			if (text == null) {// 传过来的时间字符串为null
				// 返回错误信息，并且屏蔽掉错误
				pageOut(dataName, dataName + " is null,format failed!");
				return EVAL_PAGE;
			}
			// 把传过来的string类型的 text赋给dateElement
			Timestamp dateElement = Timestamp.valueOf(text);
			// 格式化输出
			text = sdf.format(dateElement);
			// 输出
			outHtmlStr(text);
		} catch (ETPObjectNotFoundException e) {
			return EVAL_PAGE;
		}
		return EVAL_PAGE;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getReg() {
		return reg;
	}

	public void setReg(String reg) {
		this.reg = reg;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
}
