/*
 * Renders a multi-line text area tag as an Ext TextArea. doEndTag runs initContextData and builds
 * the widget script with the height and the escaped value. It then writes an empty SPAN with the
 * x-form-field-wrap class and saves the script, which renders the area into that SPAN by its HTML_
 * id. The constructor clears the collection and its name first.
 */
package com.welbera.cbif.taglib.ext.input;

import com.welbera.cbif.taglib.ext.base.SimpleInputBaseTag;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class TextAreaTag extends SimpleInputBaseTag {
    /**
     * Height passed to the widget, 100 unless the tag sets another; it is written inside quotes.
     */
    private Integer height = 100;

    public TextAreaTag() {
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
        codeFormat.add("    EXT_? = new Ext.form.TextArea ({", this.getId());
        codeFormat.add("          id:'?', ", this.getId());
        codeFormat.add("          name:'?', ", this.getName());
        codeFormat.add("          height:'?', ", this.getHeight());
        codeFormat.add("          disabled:?, ", this.getDisabled());
        codeFormat.add("          readOnly:?, ", this.getReadOnly());
        codeFormat.add("          width:?, ", this.getWidth());
        codeFormat.add("          maxLength:?, ", this.getSize());
        codeFormat.add("          allowBlank:?, ", this.getBlank());
        // The value goes through BeanUnit.getESCTextArea, a different escape from the getESCEdit
        // used by the single-line tags.
        codeFormat.add("          value: '?', ", BeanUnit.getESCTextArea(this.getValue()));
        codeFormat.deleteFlag();
        codeFormat.add("    });");
        codeFormat.add("    EXT_?.render(HTML_?);", this.getId());
        codeFormat.add("});");
        ExtUnit extUnit = new ExtUnit(this.pageContext, pageContext.getOut());
        // The SPAN id must match the HTML_ target in the render call.
        extUnit.writeHTML("<SPAN ID = 'HTML_" + this.getId() + "' CLASS=\"x-form-field-wrap \"></SPAN>");
        extUnit.saveJavaScriptToRequest(codeFormat.toStringBuffer());
        return Tag.EVAL_PAGE;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}
