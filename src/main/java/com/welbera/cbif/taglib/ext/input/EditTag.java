/*
 * Renders a plain Ext JS TextField. doEndTag lets the base tag handle common attributes and calls
 * initContextData from the base class. It then emits a script that creates the field with the
 * escaped value and renders it into a span written to the page, while the script itself is saved
 * to the request.
 */
package com.welbera.cbif.taglib.ext.input;

import com.welbera.cbif.taglib.ext.base.SimpleInputBaseTag;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;

import javax.servlet.jsp.JspException;

public class EditTag extends SimpleInputBaseTag {

    /**
     * Clears the collection and its name so initContextData starts without one.
     */
    public EditTag() {
        setIcoll(null);
        setIcollName(null);
    }

    public int doEndTag() throws JspException {
        // 对基本的进行解释
        super.doEndTag();
        
        // 如果icoll没有赋值，则从context中获得icoll
        this.initContextData();
        
        FormatCode script = new FormatCode();
        script.add("var EXT_?;", getId());
        script.add("Ext.onReady(function(){");
        script.add("Ext.QuickTips.init();");
        script.add("    Ext.form.Field.prototype.msgTarget = 'side';");
        script.add("    EXT_? = new Ext.form.TextField({", getId());
        script.add("          id:'?', ", getId());
        script.add("          name:'?', ", getName());
        script.add("          width:?, ", getWidth());
        script.add("          maxLength:?, ", getSize());
        script.add("          disabled:?, ", getDisabled());
        script.add("          readOnly:?, ", getReadOnly());
        script.add("          allowBlank:?, ", getBlank());
        // The value passes through BeanUnit.getESCEdit before it lands inside the single-quoted
        // literal.
        script.add("          value: '?', ", BeanUnit.getESCEdit(getValue()));
        script.deleteFlag();
        script.add("    });");
        script.add("    EXT_?.render(HTML_?);", getId());
        script.add("});");

        // print to html
        ExtUnit writer = new ExtUnit(pageContext, pageContext.getOut());
        // This span carries the x-form-field-wrap class, unlike the spans of the date tags.
        writer.writeHTML("<SPAN ID = 'HTML_" + getId() + "' CLASS=\"x-form-field-wrap \"></SPAN>");
        
        // save javascript to request.
        writer.saveJavaScriptToRequest(script.toStringBuffer());
        

        return EVAL_PAGE;
    }

}
