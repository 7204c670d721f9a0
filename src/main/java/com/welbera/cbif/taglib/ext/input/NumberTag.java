/*
 * Renders a number input tag as an Ext NumberField. doEndTag writes an empty SPAN with the
 * x-form-field-wrap class. It then saves a script that builds the field with minimum, maximum and
 * decimal precision and renders it into that SPAN. The constructor clears the collection and its
 * name, and initContextData runs after super.doEndTag and before the script is built.
 */
package com.welbera.cbif.taglib.ext.input;

import com.welbera.cbif.taglib.ext.base.SimpleInputBaseTag;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class NumberTag extends SimpleInputBaseTag {
    private String  minValue;
    private String  maxValue;
    /**
     * Number of decimal places, passed as decimalPrecision; defaults to 2.
     */
    private Integer decimal = 2;

    public NumberTag() {
        super();
        this.setIcoll(null);
        this.setIcollName(null);
    }

    public int doEndTag() throws JspException {
        super.doEndTag();

        initContextData();
        FormatCode codeFormat = new FormatCode();

        codeFormat.add("var EXT_?;", this.getId());
        codeFormat.add("Ext.onReady(function(){");
        codeFormat.add("Ext.QuickTips.init();");
        codeFormat.add("    Ext.form.Field.prototype.msgTarget = 'side';");
        codeFormat.add("    EXT_? = new Ext.form.NumberField ({", this.getId());
        codeFormat.add("          id:'?', ", this.getId());
        codeFormat.add("          name:'?', ", this.getName());
        codeFormat.add("          disabled:?, ", this.getDisabled());
        codeFormat.add("          readOnly:?, ", this.getReadOnly());
        codeFormat.add("          width:?, ", this.getWidth());
        codeFormat.add("          maxLength:?, ", this.getSize());
        codeFormat.add("          allowBlank:?, ", this.getBlank());
        // minValue and maxValue are written inside quotes as given; only the value passes through
        // escapeScriptString.
        codeFormat.add("          minValue: '?', ", this.getMinValue());
        codeFormat.add("          maxValue: '?', ", this.getMaxValue());
        // The value is escaped here so that quotes or markup in it stay inside the JavaScript
        // string.
        codeFormat.add("          value: '?', ", escapeScriptString(this.getValue()));
        codeFormat.add("          decimalPrecision:?, ", this.getDecimal());
        codeFormat.deleteFlag();
        codeFormat.add("    });");
        codeFormat.add("    EXT_?.render(HTML_?);", this.getId());
        codeFormat.add("});");
        ExtUnit extUnit = new ExtUnit(this.pageContext, pageContext.getOut());
        extUnit.writeHTML("<SPAN ID = 'HTML_" + this.getId() + "' CLASS=\"x-form-field-wrap \"></SPAN>");
        extUnit.saveJavaScriptToRequest(codeFormat.toStringBuffer());
        return Tag.EVAL_PAGE;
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

    public Integer getDecimal() {
        return decimal;
    }

    public void setDecimal(Integer decimal) {
        this.decimal = decimal;
    }

    private static String escapeScriptString(Object value) {
        if (value == null) {
            return null;
        }
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                    || c == '&' || c == 0x2028 || c == 0x2029) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
