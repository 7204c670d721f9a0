/*
 * Renders an Ext.ux.DateTime widget for a date with a time, following the same path as the
 * date-only tag. The initial text comes from the value or, when now is set, from the current time.
 * The script is saved to the request and a placeholder span is written to the page.
 */
package com.welbera.cbif.taglib.ext.input;

import com.welbera.cbif.taglib.ext.base.SimpleInputBaseTag;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;

import javax.servlet.jsp.JspException;

public class DateTimeTag extends SimpleInputBaseTag {

    /**
     * Ext format string; the default "Y-m-d H:i" yields 16-character text: a date, a space, then
     * hours and minutes.
     */
    private String format; // 数据输入格式

    /**
     * When true and no value is given, the widget starts at the current date and time.
     */
    private Boolean now; // 是否缺省使用当前时间

    public DateTimeTag() {
        format = "Y-m-d H:i";
        now = false;
    }

    public int doEndTag() throws JspException {
        // 对基本的进行解释
        super.doEndTag();

        String time = "";
        // A given value takes precedence over now, and with neither the value is empty. The
        // formatted text is cut to 16 characters, matching "Y-m-d H:i" output, and anything past
        // those characters is dropped.
        if (BeanUnit.isNotEmpty(getValue()))
            time = BeanUnit.getFormatDateTimeStr(getValue()).substring(0, 16);
        else if (now)
            time = BeanUnit.getFormatDateTimeStr().substring(0, 16);

        FormatCode script = new FormatCode();
        script.add("var EXT_?;", getId());
        script.add("Ext.onReady(function(){");
        script.add("Ext.QuickTips.init();");
        script.add("    Ext.form.Field.prototype.msgTarget = 'side';");
        script.add("    EXT_? = new Ext.ux.DateTime ({", getId());
        script.add("          id:'?', ", getId());
        script.add("          name:'?', ", getName());
        script.add("          disabled:?, ", getDisabled());
        script.add("          readOnly:?, ", getReadOnly());
        script.add("          width:?, ", getWidth());
        script.add("          format:'?', ", getFormat());
        script.add("          maxLength:?, ", getSize());
        script.add("          allowBlank:?, ", getBlank());
        script.add("          value: '?', ", time);
        script.deleteFlag();
        script.add("    });");
        // Renders into the span written below, whose id is HTML_<id>.
        script.add("    EXT_?.render(HTML_?);", getId());
        script.add("});");

        // print to html
        ExtUnit writer = new ExtUnit(pageContext, pageContext.getOut());
        writer.writeHTML("<SPAN ID = 'HTML_" + getId() + "'></SPAN>");
        // save javascript to request.
        writer.saveJavaScriptToRequest(script.toStringBuffer());

        return EVAL_PAGE;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public Boolean getNow() {
        return now;
    }

    public void setNow(Boolean now) {
        this.now = now;
    }

}
