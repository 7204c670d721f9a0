/*
 * Renders a password input tag. doEndTag writes an empty SPAN with the x-form-field-wrap class and
 * saves a script that creates an Ext TextField with inputType password. The script renders the
 * field into the SPAN whose ID is HTML_ plus the tag id. The validatePassword attribute is passed
 * as initialPassField, and the field carries the password vtype.
 */
package com.welbera.cbif.taglib.ext.input;

import com.welbera.cbif.taglib.ext.base.SimpleInputBaseTag;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class PasswordTag extends SimpleInputBaseTag {
    /**
     * Written into the script as initialPassField, inside quotes and exactly as given.
     */
    private String validatePassword;

    public int doEndTag() throws JspException {
        super.doEndTag();

        FormatCode codeFormat = new FormatCode();
        codeFormat.add("var EXT_?;", this.getId());
        codeFormat.add("Ext.onReady(function(){");
        codeFormat.add("Ext.QuickTips.init();");
        codeFormat.add("    Ext.form.Field.prototype.msgTarget = 'side';");
        codeFormat.add("    EXT_? = new Ext.form.TextField({", this.getId());
        codeFormat.add("\t\t     id:'?', ", this.getId());
        codeFormat.add("\t\t     name:'?', ", this.getName());
        codeFormat.add("\t\t     width:?, ", this.getWidth());
        codeFormat.add("\t\t     disabled:?, ", this.getDisabled());
        codeFormat.add("\t\t     readOnly:?, ", this.getReadOnly());
        codeFormat.add("          maxLength:?, ", this.getSize());
        codeFormat.add("          allowBlank:?, ", this.getBlank());
        // The value is escaped with BeanUnit.getESCEdit before it goes into the quoted value.
        codeFormat.add("          value: '?', ", BeanUnit.getESCEdit(this.getValue()));
        codeFormat.add("          initialPassField: '?', ", this.getValidatePassword());
        codeFormat.add("          inputType:'password',");
        codeFormat.add("          vtype:'password'");
        codeFormat.add("    });");
        codeFormat.add("    EXT_?.render(HTML_?);", this.getId());
        codeFormat.add("});");
        ExtUnit extUnit = new ExtUnit(this.pageContext, pageContext.getOut());
        // The SPAN id must match the HTML_ target used by the render call.
        extUnit.writeHTML("<SPAN ID = 'HTML_" + this.getId() + "' CLASS=\"x-form-field-wrap \"></SPAN>");
        extUnit.saveJavaScriptToRequest(codeFormat.toStringBuffer());
        return Tag.EVAL_PAGE;
    }

    public String getValidatePassword() {
        return validatePassword;
    }

    public void setValidatePassword(String validatePassword) {
        this.validatePassword = validatePassword;
    }
}
