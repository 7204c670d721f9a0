/*
 * Renders an Ext JS combo box whose options come either from an indexed collection of keyed rows
 * or from a list of "value:text" strings. doEndTag first runs initContext, which may fill the
 * current value from the transaction context under hiddenName and resolve the collection by
 * icollName, optionally within a scoped context. buildOptions then turns that collection or list
 * into a JavaScript array of [value, text] pairs, with every quoted string passed through
 * escapeJsString. The tag writes a placeholder span to the page and saves the widget script to the
 * request.
 */
package com.welbera.cbif.taglib.ext.input;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.taglib.ext.base.SimpleInputBaseTag;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;
import com.welbera.cbif.util.ContextUtil;
import com.welbera.cbif.util.StringUtil;

import java.util.Iterator;

import javax.servlet.jsp.JspException;

public class ComboBoxTag extends SimpleInputBaseTag {

    /**
     * Each entry is a "value:text" string; the list is used only when the collection branch of
     * buildOptions is not taken.
     */
    private java.util.List list; // options 列表

    /**
     * Context key read for the default value, and the name passed as the widget's hiddenName,
     * under which the selected option's value is submitted.
     */
    private String hiddenName;

    /**
     * Starts true and is emitted as-is into the editable option.
     */
    private Boolean editable; // 是否可编辑

    /**
     * Name of the row field whose value becomes each option's value; it is empty by default, which
     * disables the collection branch of buildOptions.
     */
    private String hiddenDataName;
    /**
     * Comma-separated row field names joined with "/" to form each option's text; it is empty by
     * default, which also disables the collection branch.
     */
    private String displayDataNames;

    /**
     * Starts with width 200 and with no collection, collection name or list, so options appear
     * only once one of them is supplied.
     */
    public ComboBoxTag() {
        setWidth("200");
        editable = true;
        hiddenDataName = "";
        displayDataNames = "";
        setIcoll(null);
        setIcollName(null);
        setList(null);
    }

    // 保存context中的数据到变量中
    public void initContext() {
        // The value lookup runs before the early returns below, so a default value is still read
        // from context when no collection is configured; a missing key leaves the current value
        // unchanged.
        if (!StringUtil.isNullorEmpty(getHiddenName()) && transCtx != null) {
            try {
                setValue((String) transCtx.getDataCollection().getValueAt(getHiddenName()));
            } catch (ETPObjectNotFoundException e) {
                // do nothing
            }
        }

        // With neither a collection nor its name there is nothing to resolve.
        if (StringUtil.isNullorEmpty(getIcollName()) && getIcoll() == null) {
            return;
        }

        // A supplied collection without a name lends its own name.
        if (StringUtil.isNullorEmpty(getIcollName())) {
            setIcollName(getIcoll().getName());
        }

        // The lookup needs the transaction context; without it an unset collection stays unset.
        if (getIcoll() == null && transCtx == null) {
            return;
        }

        if (getIcoll() == null) {
            // 获得context
            try {
                // With no scope the element is read straight from the transaction context;
                // otherwise ContextUtil picks the context of that scope type and its data
                // collection is searched, and any failure to reach it ends the method.
                if (StringUtil.isNullorEmpty(getScope())) {
                    DataElement elm = transCtx.getElementAt(getIcollName());
                    // Only an IndexedCollection is taken; an element of another type leaves icoll
                    // null, so buildOptions falls back to the list.
                    if (IndexedCollection.class.isInstance(elm)) {
                        setIcoll((IndexedCollection) elm);
                    }
                } else {
                    KeyedCollection eColl = null;
                    try {
                        eColl = ContextUtil.getContextByType(transCtx, getScope()).getDataCollection();
                    } catch (Exception e) {
                        return;
                    }
                    DataElement elm = eColl.getElementAt(getIcollName());
                    if (IndexedCollection.class.isInstance(elm)) {
                        setIcoll((IndexedCollection) elm);
                    }
                }
            } catch (ETPObjectNotFoundException e) {
                // do nothing
            }
        }

    }

    /**
     * Returns an empty string when there is no source, otherwise the pairs wrapped in newlines for
     * the store's data array.
     */
    private String buildOptions() {
        if (getList() == null && getIcoll() == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        // The collection branch needs both field names; if either is empty, the list is used even
        // when a collection is present.
        if (getIcoll() != null && !StringUtil.isNullorEmpty(getHiddenDataName()) && !StringUtil.isNullorEmpty(getDisplayDataNames())) {
            // displayDataNames、hiddenDataName必须要有值
            String arrayDisName[] = getDisplayDataNames().split(",");

            // Each row is cast to KeyedCollection; a missing field raises
            // ETPObjectNotFoundException, which is printed and skips only that row.
            for (int i = 0; i < getIcoll().size(); i++) {
                try {
                    KeyedCollection doc = (KeyedCollection) getIcoll().getElementAt(i);
                    // 拼接显示内容
                    StringBuffer sbDis = new StringBuffer("");
                    for (int j = 0; j < arrayDisName.length; j++) {
                        // Empty display fields are left out, so with displayDataNames "code,name"
                        // a row with code "01" and name "Cash" gives "01/Cash", and a row with an
                        // empty code gives just "Cash".
                        if (!StringUtil.isNullorEmpty((String) doc.getValueAt(arrayDisName[j]))) {
                            sbDis.append(escapeJsString(doc.getValueAt(arrayDisName[j]))).append("/");
                        }
                    }

                    // Drops the trailing "/" appended after the last part; a row with no non-empty
                    // display field gets empty text.
                    String finalDisStr = sbDis.toString().length()==0?"":sbDis.toString().substring(0, sbDis.toString().length() - 1);
                    String hiddenStr = escapeJsString(doc.getValueAt(getHiddenDataName()));
                    // A comma is written only before the second and later pairs, so the array has
                    // no leading or trailing comma.
                    if (sb.length() == 0) {
                        sb.append("['" + hiddenStr + "','" + finalDisStr + "']");
                    } else {
                        sb.append(",['" + hiddenStr + "','" + finalDisStr + "']");
                    }
                } catch (ETPObjectNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (list != null) {
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                String kv = (String) iter.next();
                // Text before the first ':' becomes the option value and the next piece the
                // display text, so "01:Cash" yields ['01','Cash'] and in "a:b:c" the "c" is
                // dropped.
                String a[] = kv.split(":");
                if (sb.length() == 0) {
                    sb.append("['" + escapeJsString(a[0]) + "','" + escapeJsString(a[1]) + "']");
                } else {
                    sb.append(",['" + escapeJsString(a[0]) + "','" + escapeJsString(a[1]) + "']");
                }
            }
        }

        return "\n" + sb.toString() + "\n";
    }

    // 转义为 JavaScript 单引号字符串中的内容
    private static String escapeJsString(Object value) {
        // A null input stays null.
        if (value == null) {
            return null;
        }
        String s = String.valueOf(value);
        StringBuffer out = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\\': out.append("\\\\"); break;
            case '\'': out.append("\\'"); break;
            case '"': out.append("\\\""); break;
            case '\n': out.append("\\n"); break;
            case '\r': out.append("\\r"); break;
            case '<': out.append("\\u003C"); break;
            case '>': out.append("\\u003E"); break;
            case '\u2028': out.append("\\u2028"); break;
            case '\u2029': out.append("\\u2029"); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * initContext must run after the base end handling and before the script is built, so the
     * value and collection it loads are what the value option and buildOptions see.
     */
    public int doEndTag() throws JspException {
        super.doEndTag();

        // 从context中取得缺省值及icoll
        this.initContext();

        FormatCode script = new FormatCode();
        // The widget variable is declared outside the onReady callback so other scripts can reach
        // it as EXT_<id> once the callback has run.
        script.add("var EXT_?;", getId());
        script.add("Ext.onReady(function(){");
        script.add("Ext.QuickTips.init();");
        script.add("    Ext.form.Field.prototype.msgTarget = 'side';");
        script.add("    EXT_? = new Ext.form.ComboBoxName ({", getId());
        script.add("          id:'?', ", getId());
        script.add("          name:'?', ", getName());
        script.add("          disabled:?, ", getDisabled());
        script.add("          readOnly:?, ", getReadOnly());
        script.add("          width:?, ", getWidth());
        script.add("          maxLength:?, ", getSize());
        script.add("          allowBlank:?, ", getBlank());
        script.add("          hiddenName:'?', ", getHiddenName());
        script.add("          editable: ?,", getEditable());
        // valueField and displayField name the two store fields, so the first element of each pair
        // is the submitted value and the second the shown text.
        script.add("          valueField :'id',");
        script.add("          displayField: 'text',");
        script.add("          store:new Ext.data.SimpleStore({");
        script.add("             fields: ['id', 'text'],");
        script.add("             data:   [" + buildOptions() + "]");
        script.add("          }),");
        script.add("          value: '?', ", escapeJsString(getValue()));
        // Local mode filters the inline store without a server request, and forceSelection below
        // keeps typed text from standing unless it matches an entry.
        script.add("          mode: 'local',");
        script.add("          typeAhead: true,");
        script.add("          triggerAction: 'all',");
        script.add("          lazyRender:true,");
        script.add("          listClass: 'x-combo-list-small',");
        script.add("          forceSelection: true,");
        script.add("          selectOnFocus:true");
        script.add("    });");
        // Each handler body given to the tag is wrapped in a function and bound to the matching
        // widget event after the widget exists.
        if (BeanUnit.isNotEmpty(getOnselect())) {
            script.add("EXT_" + getId() + ".on('select',function(){" + getOnselect() + "});");
        }
        if (BeanUnit.isNotEmpty(getOnclick())) {
            script.add("EXT_" + getId() + ".on('click', function(){" + getOnclick() + "});");
        }
        if (BeanUnit.isNotEmpty(getOnchange())) {
            script.add("EXT_" + getId() + ".on('change',function(){" + getOnchange() + "});");
        }
        // Renders into the span written below, whose id is HTML_<id>.
        script.add("    EXT_?.render(HTML_?);", getId());
        script.add("});");

        // print to html
        ExtUnit writer = new ExtUnit(pageContext, pageContext.getOut());
        // Only the empty span goes into the page output; the script is saved to the request for
        // later output.
        writer.writeHTML("<SPAN ID = 'HTML_" + getId() + "'></SPAN>");
        // save javascript to request.
        writer.saveJavaScriptToRequest(script.toStringBuffer());

        return EVAL_PAGE;
    }

    public java.util.List getList() {
        return list;
    }

    public void setList(java.util.List list) {
        this.list = list;
    }

    public String getHiddenName() {
        return hiddenName;
    }

    public void setHiddenName(String hiddenName) {
        this.hiddenName = hiddenName;
    }

    public Boolean getEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public String getHiddenDataName() {
        return hiddenDataName;
    }

    public void setHiddenDataName(String hiddenDataName) {
        this.hiddenDataName = hiddenDataName;
    }

    public String getDisplayDataNames() {
        return displayDataNames;
    }

    public void setDisplayDataNames(String displayDataNames) {
        this.displayDataNames = displayDataNames;
    }

}
