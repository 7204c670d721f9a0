/*
 * Renders an Ext JS button with a dropdown menu built from nested SplitButtonMenu tags. doStartTag
 * checks id, text and name and returns EVAL_BODY_INCLUDE so the body runs, and each nested menu
 * tag appends its item to the page-scope StringBuffer "ext_splitbuttonmenu". doEndTag reads that
 * buffer as the menu items and builds the same kind of script and placeholder SPAN as Button. It
 * removes the attribute on both of its return paths, so the next split button starts with an empty
 * menu. Icon CSS rules go to the shared "ext_imagecombobox" buffer.
 */
package com.welbera.cbif.taglib.ext.miscellaneous;

import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 分割按钮，可下拉
 * @类名称：SplitButton   
 */
public class SplitButton extends TagSupport {

	private static final long serialVersionUID = 7405667233005491325L;

	private String id;

	private String name;

	private String text;

	private String handler;

	private String iconCls;
	private String iconAlign;
	private String scale;
	private String arrowAlign;
	
	private Boolean disabled = false;

	/**
	 * Each missing attribute only writes a message into the page; unless that write fails, the
	 * body is still included and the nested menu tags run.
	 */
	public int doStartTag() throws JspException {
		if (StringUtil.isNullorEmpty(getId())) {
			try {
				this.pageContext.getOut().write("splitButton ext tag:id is null.");
			} catch (IOException e) {
				return SKIP_PAGE;
			}
		}
		if (StringUtil.isNullorEmpty(getText())) {
			try {
				this.pageContext.getOut().write("splitButton ext tag:text is null");
			} catch (IOException e) {
				return SKIP_PAGE;
			}
		}
		if (StringUtil.isNullorEmpty(getName())) {
			try {
				this.pageContext.getOut().write("splitButton ext tag:name is null");
			} catch (IOException e) {
				return SKIP_PAGE;
			}
		}
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		// Without an id doStartTag has written its message; no button is built.
		if (StringUtil.isNullorEmpty(getId())) {
			// Clearing the menu buffer here keeps the items gathered from this tag's body from
			// carrying over to a later split button on the page.
			this.pageContext.removeAttribute("ext_splitbuttonmenu");
			return EVAL_PAGE;
		}

		// 图标
		String iconClassName = null;
		if (BeanUnit.isEmpty(getIconCls())) {
			iconClassName = "";
		} else {
			// Uses the same class naming as Button, so a Button and a SplitButton with the same id
			// produce the same rule name.
			iconClassName = "ButtonICO_" + getId();
			StringBuffer pageStyleBuf = (StringBuffer) this.pageContext.getAttribute("ext_imagecombobox");
			if (pageStyleBuf == null) {
				pageStyleBuf = new StringBuffer(1000);
			}
			pageStyleBuf.append("." + iconClassName);
			pageStyleBuf.append("{background-repeat: no-repeat; background-image: url(" + getIconCls() + ") !important;}\n");
			this.pageContext.setAttribute("ext_imagecombobox", pageStyleBuf);
		}

		String type;
		// A non-empty handler picks Ext.SplitButton; a missing or empty one picks Ext.Button,
		// which still receives the menu built below.
		if (BeanUnit.isNotEmpty(getHandler())) {
			type = "Ext.SplitButton";
		} else {
			type = "Ext.Button";
		}

		FormatCode sbJS = new FormatCode();
		sbJS.add("var EXT_?;", getId());
		sbJS.add("Ext.onReady(function(){");
		sbJS.add("    EXT_? = new " + type + "({", getId());

		sbJS.add("          text: '?', ", getText());
		sbJS.add("          iconCls: '?', ", iconClassName);
		sbJS.add("          iconAlign: '?', ", getIconAlign());
		sbJS.add("          scale: '?', ", getScale());
		sbJS.add("          arrowAlign: '?', ", getArrowAlign());
		sbJS.add("          disabled: ?, ", getDisabled());
		
		sbJS.add("          handler: function() {?}, ", getHandler());
		StringBuffer menuBuffer = (StringBuffer) this.pageContext.getAttribute("ext_splitbuttonmenu");
		if (menuBuffer == null) {
			// 没有子菜单
			menuBuffer = new StringBuffer();
		}
		// Each menu item ends with a comma, so everything from the last comma to the end,
		// including any line break after it, is cut: "{A},{B}," becomes "{A},{B}".
		if(BeanUnit.isNotEmpty(menuBuffer.toString())) {
			menuBuffer.delete(menuBuffer.lastIndexOf(","), menuBuffer.length());
		}
		// With no nested items this emits menu : {items: []}.
		sbJS.add("          menu : {items: [?]}, ", menuBuffer.toString());
		sbJS.deleteFlag();
		sbJS.add("    });");

		sbJS.add("    EXT_?.render(HTML_?);", getId());
		sbJS.add("});");

		ExtUnit extUnit = new ExtUnit(this.pageContext, this.pageContext.getOut());
		extUnit.writeHTML("<SPAN ID = 'HTML_" + getId() + "'></SPAN>");
		extUnit.saveJavaScriptToRequest(sbJS.toStringBuffer());

		this.pageContext.removeAttribute("ext_splitbuttonmenu");// 清除menu相关属性
		return EVAL_PAGE;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getIconAlign() {
		return iconAlign;
	}

	public void setIconAlign(String iconAlign) {
		this.iconAlign = iconAlign;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getArrowAlign() {
		return arrowAlign;
	}

	public void setArrowAlign(String arrowAlign) {
		this.arrowAlign = arrowAlign;
	}

	public Boolean getDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
