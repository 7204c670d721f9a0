/*
 * Builds one menu item for the enclosing SplitButton. doEndTag turns text, handler, iconCls,
 * disabled and separator into an item object literal ending with a comma, optionally followed by
 * the separator entry '-', and appends it to the page-scope StringBuffer "ext_splitbuttonmenu".
 * SplitButton's doEndTag later trims the final comma, emits the buffer as menu items and removes
 * it. Items therefore appear in the order their tags close, and must close before that SplitButton
 * does.
 */
package com.welbera.cbif.taglib.ext.miscellaneous;

import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;
import java.util.Random;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Tag：sMenu
 */
public class SplitButtonMenu extends BodyTagSupport {

	private String text;
	private String handler;
	private String iconCls;
	private Boolean disabled = false;
	private Boolean separator = false;

	public int doEndTag() throws JspException {
		
		// A missing handler or text only writes a message into the page; the item is still built
		// and added.
		if (StringUtil.isNullorEmpty(getHandler())) {
			try {
				this.pageContext.getOut().write("sMenu ext tag:handler is null");
			} catch (IOException e) {
				return SKIP_PAGE;
			}
		}
		if (StringUtil.isNullorEmpty(getText())) {
			try {
				this.pageContext.getOut().write("sMenu ext tag:text is null");
			} catch (IOException e) {
				return SKIP_PAGE;
			}
		}
		
		// 图标
		String iconClassName = null;
		if (BeanUnit.isEmpty(getIconCls())) {
			iconClassName = "";
		} else {
			// Menu items have no id, so the class name is built from the text with whitespace
			// turned to underscores, followed by a random long and int. For text "Save As" it
			// starts ButtonICO_Save_As, and null text gives ButtonICO_null.
			Random rd = new Random();
			iconClassName = "ButtonICO_" + String.valueOf(getText()).replaceAll("\\s", "_") + rd.nextLong() + rd.nextInt();
			StringBuffer pageStyleBuf = (StringBuffer) this.pageContext.getAttribute("ext_imagecombobox");
			if (pageStyleBuf == null) {
				pageStyleBuf = new StringBuffer(1000);
			}
			pageStyleBuf.append("." + iconClassName);
			pageStyleBuf.append("{background-repeat: no-repeat; background-image: url(" + getIconCls() + ") !important;}\n");
			this.pageContext.setAttribute("ext_imagecombobox", pageStyleBuf);
		}

		FormatCode sbJS = new FormatCode();
		sbJS.add("\n");
		sbJS.add("                    {");
		sbJS.add("                    text: '?', ", getText());
		sbJS.add("                    handler: function() {?}, ", getHandler());
		sbJS.add("                    iconCls: '?', ", iconClassName);
		sbJS.add("                    disabled: ?, ", getDisabled());
		
		sbJS.deleteFlag();
		sbJS.add("                    },");
		// A true separator adds the entry '-' after this item, also ending in a comma.
		if (this.separator) {
			sbJS.add("                    '-',");
		}
		StringBuffer menuBuffer = (StringBuffer) this.pageContext.getAttribute("ext_splitbuttonmenu");
		// A null or empty buffer is replaced by this item's buffer; otherwise the item is appended
		// in place, and the buffer is stored back either way.
		if(menuBuffer != null && BeanUnit.isNotEmpty(menuBuffer.toString())) {
			menuBuffer.append(sbJS.toStringBuffer());
			this.pageContext.setAttribute("ext_splitbuttonmenu", menuBuffer);
		} else {
			this.pageContext.setAttribute("ext_splitbuttonmenu", sbJS.toStringBuffer());
		}

		return EVAL_PAGE;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public Boolean getDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}

	public Boolean getSeparator() {
		return separator;
	}

	public void setSeparator(Boolean separator) {
		this.separator = separator;
	}
}
