/*
 * Renders a start-date input tag as an Ext DateField with the daterange vtype. doEndTag trims the
 * value to ten characters and builds the field script, passing the endDate attribute as
 * endDateField. It then writes an empty SPAN whose ID is HTML_ plus the tag id and saves the
 * script that renders the field into it.
 */
package com.welbera.cbif.taglib.ext.input;

import com.welbera.cbif.taglib.ext.base.SimpleInputBaseTag;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class StartDateTag extends SimpleInputBaseTag {
    private String endDate;
    /**
     * Ext date pattern passed to the field. The default Y-m-d gives ten-character text: four-digit
     * year, two-digit month and two-digit day, joined by dashes.
     */
    private String format = "Y-m-d";

    public int doEndTag() throws JspException {
        super.doEndTag();

        FormatCode codeFormat = new FormatCode();
        // Stays empty when there is no value, so the field starts blank.
        String str = "";
        if (BeanUnit.isNotEmpty(this.getValue())) {
            // Keeps only the first ten characters of the formatted date-time. The formatted text
            // must be at least ten characters long, or substring throws
            // StringIndexOutOfBoundsException.
            str = BeanUnit.getFormatDateTimeStr(this.getValue()).substring(0, 10);
        }
        codeFormat.add("var EXT_?;", this.getId());
        codeFormat.add("Ext.onReady(function(){");
        codeFormat.add("Ext.QuickTips.init();");
        codeFormat.add("    Ext.form.Field.prototype.msgTarget = 'side';");
        codeFormat.add("    EXT_? = new Ext.form.DateField({", this.getId());
        codeFormat.add("          id: '?', ", this.getId());
        codeFormat.add("          name: '?', ", this.getName());
        codeFormat.add("          width: ? , ", this.getWidth());
        codeFormat.add("          maxLength:?, ", this.getSize());
        codeFormat.add("          disabled: ?, ", this.getDisabled());
        codeFormat.add("          readOnly: ?, ", this.getReadOnly());
        codeFormat.add("          format: '?', ", this.getFormat());
        codeFormat.add("          allowBlank:?, ", this.getBlank());
        codeFormat.add("          endDateField:'?', ", this.getEndDate());
        codeFormat.add("          value: '?', ", str);
        codeFormat.add("          vtype: 'daterange'");
        codeFormat.add("    });");
        codeFormat.add("    EXT_?.render(HTML_?);", this.getId());
        codeFormat.add("});");
        ExtUnit extUnit = new ExtUnit(this.pageContext, pageContext.getOut());
        extUnit.writeHTML("<SPAN ID = 'HTML_" + this.getId() + "'></SPAN>");
        extUnit.saveJavaScriptToRequest(codeFormat.toStringBuffer());
        return Tag.EVAL_PAGE;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
