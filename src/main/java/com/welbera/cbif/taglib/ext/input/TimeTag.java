/*
 * Renders a time input tag as an Ext TimeField bounded by minValue and maxValue. doEndTag builds
 * the field script with the value escaped by escapeJs. It then writes an empty SPAN whose ID is
 * HTML_ plus the tag id and saves the script that renders the field into it.
 */
package com.welbera.cbif.taglib.ext.input;

import com.welbera.cbif.taglib.ext.base.SimpleInputBaseTag;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class TimeTag extends SimpleInputBaseTag {
    /**
     * Default bounds of 8:00am and 6:00pm apply unless the tag sets others. Both are written
     * inside quotes as given.
     */
    private String minValue = "8:00am";
    private String maxValue = "6:00pm";

    public int doEndTag() throws JspException {
        super.doEndTag();

        FormatCode codeFormat = new FormatCode();

        codeFormat.add("var EXT_?;", this.getId());
        codeFormat.add("Ext.onReady(function(){");
        codeFormat.add("Ext.QuickTips.init();");
        codeFormat.add("    Ext.form.Field.prototype.msgTarget = 'side';");
        codeFormat.add("    EXT_? = new Ext.form.TimeField ({", this.getId());
        codeFormat.add("          id:'?', ", this.getId());
        codeFormat.add("          name:'?', ", this.getName());
        codeFormat.add("          disabled:?, ", this.getDisabled());
        codeFormat.add("          readOnly:?, ", this.getReadOnly());
        codeFormat.add("          width:?, ", this.getWidth());
        codeFormat.add("          maxLength:?, ", this.getSize());
        codeFormat.add("          maxValue:'?', ", this.getMaxValue());
        codeFormat.add("          minValue:'?', ", this.getMinValue());
        codeFormat.add("          allowBlank:?, ", this.getBlank());
        // The value is escaped so that quotes or markup in it cannot end the JavaScript string.
        codeFormat.add("          value: '?', ", escapeJs(this.getValue()));
        codeFormat.deleteFlag();
        codeFormat.add("    });");
        codeFormat.add("    EXT_?.render(HTML_?);", this.getId());
        codeFormat.add("});");
        ExtUnit extUnit = new ExtUnit(this.pageContext, pageContext.getOut());
        extUnit.writeHTML("<SPAN ID = 'HTML_" + this.getId() + "'></SPAN>");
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

    private static String escapeJs(Object value) {
        if (value == null) {
            return null;
        }
        String s = value.toString();
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                case '&': sb.append("\\u0026"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
