/*
 * Renders a whole-number input as an Ext.form.NumberField with zero decimal places. doEndTag
 * writes a span HTML_<id> at the tag's position and hands ExtUnit a script that creates the global
 * EXT_<id> inside Ext.onReady and renders it into that span.
 */
package com.welbera.cbif.taglib.ext.input;

import com.welbera.cbif.taglib.ext.base.SimpleInputBaseTag;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;

import javax.servlet.jsp.JspException;

/**
 * 整数输入框(NumberField)标签
 * 
 * 
 */
public class IntegerTag extends SimpleInputBaseTag {
	
	/**
	 * Bound for the field, emitted as a quoted string.
	 */
	private String minValue;
	
	private String maxValue;
	
	public IntegerTag() {
		
		super();
		setIcoll(null);
		setIcollName(null);
	
	}
	

	
	public int doEndTag() throws JspException {
		super.doEndTag();
		// Parent end-tag handling and context loading run before any getter below is read.
		initContextData();
		FormatCode fc = new FormatCode();
		String temStr = null;
		
		fc.add("var EXT_?;",this.getId());
		fc.add("Ext.onReady(function(){");
		fc.add("Ext.QuickTips.init();");
		fc.add("    Ext.form.Field.prototype.msgTarget = 'side';");
		fc.add("    EXT_? = new Ext.form.NumberField ({",this.getId());
		fc.add("          id:'?', ",this.getId());
		fc.add("          name:'?', ",this.getName());
		fc.add("          disabled:?, ",this.getDisabled());
		fc.add("          readOnly:?, ",this.getReadOnly());
		fc.add("          width:?, ",this.getWidth());
		fc.add("          maxLength:?, ",this.getSize());
		fc.add("          allowBlank:?, ",this.getBlank());
		fc.add("          minValue: '?', ",this.getMinValue());
		fc.add("          maxValue: '?', ",this.getMaxValue());
		// The value is inside single quotes, so escapeJs encodes quotes, markup characters and
		// line breaks first.
		fc.add("          value: '?', ",escapeJs(this.getValue()));
		// Zero precision limits the field to whole numbers; it is the last property, so it has no
		// trailing comma.
		fc.add("          decimalPrecision :0 ");
		fc.add("    });");
		fc.add("    EXT_?.render(HTML_?);",this.getId());
		fc.add("});");
		
		ExtUnit extUnit = new ExtUnit(this.pageContext,this.pageContext.getOut());
		// The span carries the x-form-field-wrap class used by Ext's wrapped form fields.
		temStr = "<SPAN ID = 'HTML_" + this.getId() + "' CLASS=\"x-form-field-wrap "+"\"></SPAN>";
		extUnit.writeHTML(temStr);
		extUnit.saveJavaScriptToRequest(fc.toStringBuffer());
		
		return EVAL_PAGE;
	}
	
	
	
	private static String escapeJs(Object value) {
		if (value == null) {
			return null;
		}
		String s = value.toString();
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': case '\'': case '"': case '<': case '>': case '&':
			case '\r': case '\n': case '\u2028': case '\u2029':
				sb.append(String.format("\\u%04x", (int) c));
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getMinValue() {
		return minValue;
	}



	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}



	public String getMaxValue() {
		return maxValue;
	}



	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}



}
