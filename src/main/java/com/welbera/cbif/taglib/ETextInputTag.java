/*
 * Writes one text input whose value is read by sourceDataName from the transaction context, or
 * from the data collection of the context named by scope. It falls back to defaultValue when that
 * name is blank, the lookup fails or the value is null. doStartTag resolves the collection and
 * doEndTag writes the built tag. Size, maxlength, readonly, disabled and class are added only when
 * set, and a red asterisk follows the input when it is required.
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.util.ContextUtil;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;

/**
 * 
 * <e:textInput>..</e:textInput>的默认实现
 */
public class ETextInputTag extends ETPBaseTag {
	private static final long serialVersionUID = 1L;

	private String id = null; // append

	private String name = null;// If exist append to target

	private String scope = null;

	private String sourceDataName = null;// If exist append to value

	private String defaultValue = null;// If exist append to value

	private int size;// If exist append to target

	private int maxlength;// If exist append to target

	private boolean disabled = false;// If exist append to target

	private boolean readonly = false;// If exist append to target

	private boolean required = false;// If exist append to after <INPUT label

	private KeyedCollection dataCollection = null;

	public int doStartTag() throws JspException {
		try {
			// Cleared first so a failed lookup cannot leave a collection from an earlier use of
			// this tag instance.
			dataCollection = null;
			this.initTransCtx();
			dataCollection = ContextUtil.getContextByType(transCtx, getScope()).getDataCollection();
			return EVAL_BODY_INCLUDE;
		} catch (Exception e) {
			// Any failure here skips the body and leaves dataCollection null.
			return SKIP_BODY;
		}
	}

	public int doEndTag() throws JspException {
		try {
			// Only IOException is caught; it skips the rest of the page.
			String builder = this.buildInput();
			pageContext.getOut().write(builder);
			return EVAL_PAGE;
		} catch (IOException e) {
			return SKIP_PAGE;
		}
	}

	private String buildInput() {
		// This local buffer shadows the defaultValue field, so the fallback must be read through
		// getDefaultValue.
		StringBuffer defaultValue = new StringBuffer("");
		defaultValue.append("<input name=\"");
		defaultValue.append(this.getName());
		defaultValue.append("\"");
		if (this.getId()!= null && !"".equals(this.getId())) {
			defaultValue.append(" id=\"");
			defaultValue.append(this.getId());
			defaultValue.append("\"");
		}
		defaultValue.append(" type=\"text\"");
		defaultValue.append(" value=\"");
		/* if sourceDataName!="" append value from context context's kcoll dataElement or param */
		if (transCtx != null && (("".equals(getScope())) || dataCollection != null) && !"".equals(getSourceDataName())) {
			Object value = null;
			String targetStr = null;
			try {
				if ("".equals(getScope())) {
					// A value that is not a String fails the cast and, like a missing element,
					// falls back to the default.
					targetStr = (String) transCtx.getValueAt(this.getSourceDataName());
				} else {
					targetStr = (String) dataCollection.getValueAt(this.getSourceDataName());
				}
			} catch (Exception e) {
				targetStr = getDefaultValue();
			}

			//如果值为null，则取默认值
			if(targetStr==null) targetStr=getDefaultValue();
			
			/* enCode html char_sequence of "<"... */
			defaultValue.append(StringUtil.escapeSequenceOfHtml((String)targetStr));
		} else {
			// Here the default value is written as given.
			defaultValue.append(this.getDefaultValue());
		}

		defaultValue.append("\"");
		// Zero, the value of an unset int, leaves size and maxlength out.
		if (this.getSize() > 0){
			defaultValue.append(" size=\"");
			defaultValue.append(this.getSize());
			defaultValue.append("\"");
		}
		if (this.getMaxlength() > 0) {
			defaultValue.append(" maxlength=\"");
			defaultValue.append(this.getMaxlength());
			defaultValue.append("\"");
		}
		if (this.isReadonly()) {
			defaultValue.append(" readonly=\"readonly\"");
		}
		if (this.isDisabled()) {
			defaultValue.append(" disabled=\"disabled\"");
		}
		if (!"".equals(getCssClass())) {
			defaultValue.append(" class=\"");
			defaultValue.append(this.getCssClass());
			defaultValue.append("\"");
		}

		defaultValue.append("/>");
		if (isRequired())
			defaultValue.append(" <span><font color=\"red\">*</font></span>");
		return defaultValue.toString();
	}

	/**
	 * The getters for scope, sourceDataName and defaultValue turn null into "" and trim, so the
	 * checks in buildInput treat null, empty and blank alike.
	 */
	public String getScope() {
		if (scope == null)
			scope = "";
		return scope.trim();
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getSourceDataName() {
		if (sourceDataName == null)
			sourceDataName = "";
		return sourceDataName.trim();
	}

	public void setSourceDataName(String sourceDataName) {
		this.sourceDataName = sourceDataName;
	}

	public String getDefaultValue() {
		if (defaultValue == null)
			defaultValue = "";
		return defaultValue.trim();
	}

	public void setDefaultValue(String exceptionDisplay) {
		this.defaultValue = exceptionDisplay;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getMaxlength() {
		return maxlength;
	}

	public void setMaxlength(int maxlength) {
		this.maxlength = maxlength;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
}
