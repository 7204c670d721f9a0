/*
 * Writes one HTML-escaped value taken from the collection of an enclosing EForEachTag. doStartTag
 * includes the body only when dataName is set. doEndTag writes renderData's result and stops the
 * page when dataName is empty.
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class EoutTag extends ETPBaseTag {

	private static final long serialVersionUID = 1035683796301847434L;
	private String dataName;

	@Override
	public int doStartTag() throws JspException {
		// 如果为空则不处理body体
		if (StringUtil.isNullorEmpty(dataName)) {
			return SKIP_BODY;
		} else {
			return EVAL_BODY_INCLUDE;
		}
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			pageContext.getOut().write(renderData());
		} catch (IOException e) {
			;
		}
		// 表示处理正常则继续处理
		if (StringUtil.isNullorEmpty(dataName)) {
			// The red notice from renderData has already been written at this point; the rest of
			// the page is skipped.
			return SKIP_PAGE;
		} else {
			return EVAL_PAGE;
		}
	}

	private String renderData() {
		if (StringUtil.isNullorEmpty(dataName)) {
			return "<span><font color=\"red\">the attributes[dataName] can't be null!</font></span>";
		} else {
			EForEachTag feg = null;
			try {
				feg = (EForEachTag) TagSupport.findAncestorWithClass(this, EForEachTag.class);
				if (feg != null) {

					// The key joins the ancestor's current position and dataName with a dot, for
					// example "3.amount". A missing element, a null or empty value, or
					// ETPObjectNotFoundException yields an empty string.
					DataElement dataElement = feg.getIcoll().getElementAt(feg.getCurrent() + "." + dataName);
					if (dataElement == null)
						return "";
					Object val = dataElement.getValue();
					if (val == null || "".equals(val))
						return "";
					return escapeHtml(((String) val).trim());
				} else
					return "";
			} catch (ETPObjectNotFoundException e) {
				return "";
			}
		}
	}

	/**
	 * Replaces the five HTML-significant characters, so a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;.
	 */
	private static String escapeHtml(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

}
