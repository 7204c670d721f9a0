/*
 * Renders an Ext JS TextField validated as an email address. Apart from the vtype line it builds
 * the same script as the plain edit tag, in the same order: base end handling, initContextData, a
 * placeholder span written to the page, and the script saved to the request.
 */
package com.welbera.cbif.taglib.ext.input;

import com.welbera.cbif.taglib.ext.base.SimpleInputBaseTag;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;

import javax.servlet.jsp.JspException;

public class EmailTag extends SimpleInputBaseTag {

    /**
     * Clears the collection and its name before initContextData runs.
     */
    public EmailTag() {
        setIcollName(null);
        setIcoll(null);
    }

    public int doEndTag() throws JspException {
        // 对基本的进行解释
        super.doEndTag();

        this.initContextData();
        
        FormatCode script = new FormatCode();
        script.add("var EXT_?;", getId());
        script.add("Ext.onReady(function(){");
        script.add("Ext.QuickTips.init();");
        script.add("    Ext.form.Field.prototype.msgTarget = 'side';");
        script.add("    EXT_? = new Ext.form.TextField ({", getId());
        script.add("          id:'?', ", getId());
        script.add("          name:'?', ", getName());
        script.add("          disabled:?, ", getDisabled());
        script.add("          readOnly:?, ", getReadOnly());
        script.add("          width:?, ", getWidth());
        script.add("          maxLength:?, ", getSize());
        script.add("          allowBlank:?, ", getBlank());
        // Escaped by BeanUnit.getESCEdit so it can sit inside the quoted literal.
        script.add("          value: '?', ", BeanUnit.getESCEdit(getValue()));
        // The built-in 'email' vtype rejects text not shaped like an address; as the last option
        // it carries no trailing comma.
        script.add("          vtype:'email'");
        script.add("    });");
        script.add("    EXT_?.render(HTML_?);", getId());
        script.add("});");

        // print to html
        ExtUnit writer = new ExtUnit(pageContext, pageContext.getOut());
        writer.writeHTML("<SPAN ID = 'HTML_" + getId() + "' CLASS=\"x-form-field-wrap \"></SPAN>");
        
        // save javascript to request.
        writer.saveJavaScriptToRequest(script.toStringBuffer());

        return EVAL_PAGE;
    }

}
