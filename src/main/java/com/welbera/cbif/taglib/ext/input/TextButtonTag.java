/*
 * Renders a non-editable text box with a search-icon trigger whose drop-down list is replaced by
 * page-supplied JavaScript. doEndTag builds an Ext ComboBox with a one-row placeholder store and
 * renders it into the SPAN whose ID is HTML_ plus the tag id. The script then replaces the
 * widget's restrictHeight with Ext.emptyFn. It also replaces expand with a function whose body is
 * the javaScript attribute.
 */
package com.welbera.cbif.taglib.ext.input;

import com.welbera.cbif.taglib.ext.base.SimpleInputBaseTag;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class TextButtonTag extends SimpleInputBaseTag {
    /**
     * Script text inserted exactly as given as the body of the widget's expand function. If it is
     * null, the body becomes the text null through string concatenation.
     */
    private String javaScript;

    public TextButtonTag() {
        super();

        this.setIcoll(null);
        this.setIcollName(null);
    }

    /**
     * 标签结束调用函数
     */
    public int doEndTag() throws JspException {
        super.doEndTag();

        initContextData();

        FormatCode codeFormat = new FormatCode();
        codeFormat.add("var EXT_?;", this.getId());
        codeFormat.add("Ext.onReady(function(){");
        codeFormat.add("Ext.QuickTips.init();");
        codeFormat.add("    Ext.form.Field.prototype.msgTarget = 'side';");
        codeFormat.add("    EXT_? = new Ext.form.ComboBox({", this.getId());
        codeFormat.add("          id:'?', ", this.getId());
        codeFormat.add("          name:'?', ", this.getName());
        // hiddenName reuses name, so the widget's hidden value field is submitted under the tag's
        // own name.
        codeFormat.add("          hiddenName:'?', ", this.getName());
        codeFormat.add("          width:?, ", this.getWidth());
        codeFormat.add("          maxLength:?, ", this.getSize());
        codeFormat.add("          disabled:?, ", this.getDisabled());
        codeFormat.add("          readOnly:?, ", this.getReadOnly());
        codeFormat.add("          allowBlank:?, ", this.getBlank());
        codeFormat.add("          valueField :'id',");
        codeFormat.add("          displayField: 'text',");
        // The store holds only one blank row; this tag loads no options into it.
        codeFormat.add("          store:new Ext.data.SimpleStore({fields: ['id', 'text'],data: ['', '']}),");
        // setEditable toggles the input's readOnly attribute and the x-combo-noedit class
        // together. It returns at once when the requested state equals the current one.
        codeFormat.add("          setEditable : function(value){");
        codeFormat.add("                if(value == this.editable){return;}");
        codeFormat.add("                this.editable = value;");
        codeFormat.add("                if(!value){");
        codeFormat.add("                     this.el.dom.setAttribute('readOnly', true);");
        codeFormat.add("                     this.el.addClass('x-combo-noedit');");
        codeFormat.add("                } else {");
        codeFormat.add("                     this.el.dom.setAttribute('readOnly', false);");
        codeFormat.add("                     this.el.removeClass('x-combo-noedit');");
        codeFormat.add("                }");
        codeFormat.add("          },");
        codeFormat.add("          value: '?', ", BeanUnit.getESCEdit(this.getValue()));
        codeFormat.add("          emptyText:'请输入...',");
        codeFormat.add("          mode: 'local',");
        codeFormat.add("          typeAhead: true,");
        codeFormat.add("          triggerAction: 'all',");
        codeFormat.add("          lazyRender:true,");
        codeFormat.add("          triggerClass:'x-form-search-trigger',");
        codeFormat.add("          forceSelection: true,");
        codeFormat.add("          selectOnFocus:true,");
        codeFormat.add("          editable: false");
        codeFormat.add("    });");
        codeFormat.add("    EXT_?.render(HTML_?);", this.getId());
        // restrictHeight is made a no-op, so list sizing does nothing.
        codeFormat.add("    EXT_?.restrictHeight = Ext.emptyFn;", this.getId());
        // expand, the method that shows the drop-down list, now runs the javaScript attribute
        // instead.
        codeFormat.add("    EXT_?.expand = function(){" + this.getJavaScript() + "}", this.getId());
        codeFormat.add("});");

        ExtUnit extUnit = new ExtUnit(this.pageContext, pageContext.getOut());
        extUnit.writeHTML("<SPAN ID = 'HTML_" + this.getId() + "' CLASS=\"x-form-field-wrap \"></SPAN>");
        extUnit.saveJavaScriptToRequest(codeFormat.toStringBuffer());

        return Tag.EVAL_PAGE;
    }

    /**
     * 登记属性
     */

    public String getJavaScript() {
        return javaScript;
    }

    public void setJavaScript(String javaScript) {
        this.javaScript = javaScript;
    }
}
