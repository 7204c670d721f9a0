/*
 * Renders one Ext JS button from a JSP end tag. After checking id, text and name, doEndTag writes
 * an empty SPAN with id HTML_<id> into the page. It then builds a script that declares EXT_<id>,
 * creates an Ext.Button from the tag attributes inside Ext.onReady, and renders it into that SPAN.
 * When iconCls is set, a CSS rule for the icon is appended to the page-scope StringBuffer
 * "ext_imagecombobox", which SplitButton and SplitButtonMenu also append to.
 */
package com.welbera.cbif.taglib.ext.miscellaneous;

import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class Button extends BodyTagSupport {

	private String id;
	private String name;

	private String text;
	/**
	 * handler and toggleHandler are JavaScript statements placed as function bodies; enableToggle
	 * goes in unquoted, so it must be a JavaScript value such as true.
	 */
	private String handler;
	private String enableToggle;
	private String toggleHandler;
	private String iconCls;
	private String iconAlign;
	private String scale;
	/**
	 * Defaults to false, so the generated config carries "disabled: false" unless the attribute is
	 * set.
	 */
	private Boolean disabled = false;

	@Override
	public int doEndTag() throws JspException {
		// A missing id writes a message and no button. A missing text or name only writes a
		// message into the page and rendering goes on. SKIP_PAGE is returned only when that write
		// itself fails.
		if (StringUtil.isNullorEmpty(getId())) {
			try {
				this.pageContext.getOut().write("button ext tag:id is null.");
				return EVAL_PAGE;
			} catch (IOException e) {
				return SKIP_PAGE;
			}
		}
		if (StringUtil.isNullorEmpty(getText())) {
			try {
				this.pageContext.getOut().write("button ext tag:text is null");
			} catch (IOException e) {
				return SKIP_PAGE;
			}
		}
		if (StringUtil.isNullorEmpty(getName())) {
			try {
				this.pageContext.getOut().write("button ext tag:name is null");
			} catch (IOException e) {
				return SKIP_PAGE;
			}
		}

		// 图标
		String iconClassName = null;
		// For id "save" and iconCls "img/save.png" the rule added is
		// .ButtonICO_save{background-repeat: no-repeat; background-image: url(img/save.png)
		// !important;} followed by a newline.
		if (BeanUnit.isEmpty(getIconCls())) {
			iconClassName = "";
		} else {
			iconClassName = "ButtonICO_" + getId();
			// The buffer is created with capacity 1000 on first use and stored back, so icon rules
			// from the button tags on the page collect in one buffer.
			StringBuffer pageStyleBuf = (StringBuffer) this.pageContext.getAttribute("ext_imagecombobox");
			if (pageStyleBuf == null) {
				pageStyleBuf = new StringBuffer(1000);
			}
			pageStyleBuf.append("." + iconClassName);
			pageStyleBuf.append("{background-repeat: no-repeat; background-image: url(" + getIconCls() + ") !important;}\n");
			this.pageContext.setAttribute("ext_imagecombobox", pageStyleBuf);
		}

		FormatCode sbJS = new FormatCode();
		// EXT_<id> is declared at the top level of the script, outside the onReady callback that
		// assigns it.
		sbJS.add("var EXT_?;", getId());
		sbJS.add("Ext.onReady(function(){");
		sbJS.add("    EXT_? = new Ext.Button({", getId());
		sbJS.add("          text: '?', ", getText());
		sbJS.add("          handler: function() {?}, ", getHandler());
		sbJS.add("          enableToggle: ?, ", getEnableToggle());
		sbJS.add("          toggleHandler: function(button, state){?}, ", getToggleHandler());
		// The generated class name is passed, not the image path; without an icon it is an empty
		// string.
		sbJS.add("          iconCls: '?', ", iconClassName);
		sbJS.add("          iconAlign: '?', ", getIconAlign());
		sbJS.add("          scale: '?', ", getScale());
		sbJS.add("          disabled: ?, ", getDisabled());

		sbJS.deleteFlag();
		sbJS.add("    });");

		// With id "save" this is EXT_save.render(HTML_save), matching the SPAN with ID 'HTML_save'
		// written below.
		sbJS.add("    EXT_?.render(HTML_?);", getId());
		sbJS.add("});");

		ExtUnit extUnit = new ExtUnit(this.pageContext, this.pageContext.getOut());
		extUnit.writeHTML("<SPAN ID = 'HTML_" + getId() + "'></SPAN>");
		// The script is handed to saveJavaScriptToRequest rather than written to the output here.
		extUnit.saveJavaScriptToRequest(sbJS.toStringBuffer());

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

	public String getEnableToggle() {
		return enableToggle;
	}

	public void setEnableToggle(String enableToggle) {
		this.enableToggle = enableToggle;
	}

	public String getToggleHandler() {
		return toggleHandler;
	}

	public void setToggleHandler(String toggleHandler) {
		this.toggleHandler = toggleHandler;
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

	public Boolean getDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}

}
