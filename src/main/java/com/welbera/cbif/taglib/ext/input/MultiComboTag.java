/*
 * Renders a multi-select combo box tag as an Ext MultiComboBox. doEndTag writes an empty SPAN
 * whose ID is HTML_ plus the tag id. It also saves a script that creates the widget and renders it
 * into that SPAN, so the two ids must stay in step. Options come from either the list attribute or
 * an IndexedCollection that initContext resolves by name from the transaction context, and
 * buildData turns whichever applies into JavaScript array rows. initContext must run before
 * buildData, because buildData only sees a collection that is already set.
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

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class MultiComboTag extends SimpleInputBaseTag {
    /**
     * Option entries in key:text form. buildData uses the part before the first colon as the id
     * and the part between the first and second colons as the label. An entry with nothing after a
     * colon throws ArrayIndexOutOfBoundsException.
     */
    private List<String>    list;

    private String          hiddenName;
    /**
     * Row column used as each option's id. While this or displayDataNames is empty, buildData uses
     * the list even when a collection is set.
     */
    private String          hiddenDataName   = "";
    /**
     * Comma-separated row columns whose non-empty values are joined with slashes to form each
     * option's label.
     */
    private String          displayDataNames = "";

    public MultiComboTag() {
        super();
        // Starts with no collection, no collection name and no list, so buildData returns an empty
        // string unless attributes or initContext supply options.
        this.setIcoll(null);
        this.setIcollName(null);
        this.setList(null);
    }

    /**
     * Resolves the option collection. A given collection supplies the missing name. A given name
     * with no collection is looked up in transCtx directly when no scope is set, or otherwise in
     * the data collection of the context that ContextUtil finds for the scope. Only an
     * IndexedCollection is kept. A missing transCtx, a scope lookup that throws, or an absent
     * element leaves the collection null, so buildData falls back to the list.
     */
    public void initContext() {
        // There is nothing to resolve when neither a collection nor its name was given.
        if (StringUtil.isNullorEmpty(this.getIcollName()) && this.getIcoll() == null) {
            return;
        }
        if (StringUtil.isNullorEmpty(this.getIcollName())) {
            this.setIcollName(this.getIcoll().getName());
        }
        if (this.getIcoll() == null) {
            if (transCtx == null) {
                return;
            }
            try {
                if (StringUtil.isNullorEmpty(this.getScope())) {
                    DataElement dataElement = transCtx.getElementAt(this.getIcollName());
                    if (IndexedCollection.class.isInstance(dataElement)) {
                        this.setIcoll((IndexedCollection) dataElement);
                    }
                    return;
                }
                KeyedCollection tempKColl;
                try {
                    // Any failure while finding the scoped context ends resolution quietly instead
                    // of failing the tag.
                    tempKColl = ContextUtil.getContextByType(transCtx, this.getScope()).getDataCollection();
                } catch (Exception e) {
                    return;
                }
                DataElement dataElement = tempKColl.getElementAt(this.getIcollName());
                if (IndexedCollection.class.isInstance(dataElement)) {
                    this.setIcoll((IndexedCollection) dataElement);
                }
            } catch (ETPObjectNotFoundException e) {
                // A name that is absent from the context is not an error; the tag renders with the
                // list or with no options.
                return;
            }
        }
    }

    /**
     * Builds the SimpleStore rows as comma-separated ['id','text'] pairs wrapped in newlines, or
     * returns an empty string when there is neither a list nor a collection. Collection mode needs
     * all three of collection, hiddenDataName and displayDataNames; otherwise the list is used.
     * Example: list entries 1:Yes and 2:No give ['1','Yes'],['2','No'].
     */
    private String buildData() {
        if (this.getList() == null && this.getIcoll() == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        if (this.getIcoll() == null || StringUtil.isNullorEmpty(this.getHiddenDataName())
            || StringUtil.isNullorEmpty(this.getDisplayDataNames())) {
            if (list != null) {
                for (String key : list) {
                    String[] strs = key.split(":");
                    // Only the first row goes in without a leading comma, so the JavaScript array
                    // gets no empty element.
                    if (buffer.length() == 0) {
                        buffer.append("['" + escapeScript(strs[0]) + "','" + escapeScript(strs[1]) + "']");
                    } else {
                        buffer.append(",['" + escapeScript(strs[0]) + "','" + escapeScript(strs[1]) + "']");
                    }
                }
            }
        } else {
            // Example: with displayDataNames code,label, a row with code A, label Alpha and 7 in
            // the hidden column yields ['7','A/Alpha'].
            String[] display = this.getDisplayDataNames().split(",");
            for (int i = 0; i < this.getIcoll().size(); i++) {
                try {
                    KeyedCollection rowData = (KeyedCollection) this.getIcoll().getElementAt(i);
                    StringBuffer buf = new StringBuffer("");
                    for (int j = 0; j < display.length; j++) {
                        // Empty values are skipped, so no double slashes appear in the label.
                        if (!StringUtil.isNullorEmpty((String) rowData.getValueAt(display[j]))) {
                            buf.append(escapeScript(rowData.getValueAt(display[j]))).append("/");
                        }
                    }
                    // Drops the trailing slash left by the loop, turning A/Alpha/ into A/Alpha. A
                    // row with no non-empty columns gets an empty label.
                    buf = new StringBuffer(buf.toString().length() == 0 ? "" : buf.toString().substring(0,
                                                                                                        buf.toString().length() - 1));
                    if (buffer.length() == 0) {
                        // Label parts were already escaped when appended, so only the id is
                        // escaped here.
                        buffer.append("['" + escapeScript(rowData.getValueAt(this.getHiddenDataName())) + "','"
                                      + buf.toString() + "']");
                    } else {
                        buffer.append(",['" + escapeScript(rowData.getValueAt(this.getHiddenDataName())) + "','"
                                      + buf.toString() + "']");
                    }
                } catch (ETPObjectNotFoundException e) {
                    // A row whose lookups fail is logged and left out, since nothing from it has
                    // been appended to the result yet.
                    e.printStackTrace();
                }
            }
        }
        return "\n" + buffer.toString() + "\n";
    }

    private static String escapeScript(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Checks required attributes, then builds the widget script. A missing id writes a message and
     * returns EVAL_PAGE with no widget, so the rest of the page still runs. A missing size or
     * hiddenName writes a message into the page, but the widget is still built. An IOException on
     * any of these writes returns SKIP_PAGE.
     */
    public int doEndTag() throws JspException {
        super.doEndTag();

        // Runs after super.doEndTag and before buildData, so the collection is resolved by the
        // time the rows are built.
        initContext();

        JspWriter out = pageContext.getOut();
        if (StringUtil.isNullorEmpty(this.getId())) {
            try {
                out.write("multiCombobox ext tag:id is null");
                return Tag.EVAL_PAGE;
            } catch (IOException e) {
                return Tag.SKIP_PAGE;
            }
        }

        if (StringUtil.isNullorEmpty(this.getSize())) {
            try {
                pageContext.getOut().write("multiCombobox ext tag:size is null");
            } catch (IOException e) {
                return Tag.SKIP_PAGE;
            }
        }

        if (StringUtil.isNullorEmpty(this.getHiddenName())) {
            try {
                pageContext.getOut().write("multiCombobox ext tag:hiddenName is null");
            } catch (IOException e) {
                return Tag.SKIP_PAGE;
            }
        }
        String data;
        FormatCode codeFormat = new FormatCode();

        codeFormat.add("var EXT_?;", this.getId());
        codeFormat.add("Ext.onReady(function(){");
        codeFormat.add("Ext.QuickTips.init();");
        codeFormat.add("    Ext.form.Field.prototype.msgTarget = 'side';");
        codeFormat.add("    EXT_? = new Ext.form.MultiComboBox ({", this.getId());
        codeFormat.add("          id:'?', ", this.getId());
        codeFormat.add("          name:'?', ", this.getName());
        codeFormat.add("          disabled:?, ", this.getDisabled());
        codeFormat.add("          readOnly:?, ", this.getReadOnly());
        codeFormat.add("          width:?, ", this.getWidth());
        codeFormat.add("          maxLength:?, ", this.getSize());
        codeFormat.add("          allowBlank:?, ", this.getBlank());
        codeFormat.add("          hiddenName:'?', ", this.getHiddenName());
        codeFormat.add("          xtype:'multicombo',");
        codeFormat.add("          store:new Ext.data.SimpleStore({");
        codeFormat.add("             fields: ['id', 'text'],");
        data = buildData();
        // The rows are joined into the data array by plain concatenation; their escaping comes
        // from escapeScript.
        codeFormat.add("             data:   [" + data + "]");
        codeFormat.add("          }),");
        codeFormat.add("          valueField :'id',");
        codeFormat.add("          displayField: 'text',");
        codeFormat.add("          value: '?', ", BeanUnit.getESCEdit(this.getValue()));
        codeFormat.add("          displaySeparator:',',");
        codeFormat.add("          valueSeparator:',',");
        codeFormat.add("          mode: 'local',");
        codeFormat.add("          forceSelection: true,");
        codeFormat.add("          triggerAction: 'all',");
        codeFormat.add("          editable: false ");
        codeFormat.add("    });");
        codeFormat.add("    EXT_?.render(HTML_?);", this.getId());
        codeFormat.add("});");
        ExtUnit extUnit = new ExtUnit(this.pageContext, out);
        // The SPAN id must match the HTML_ target in the render call above.
        extUnit.writeHTML("<SPAN ID = 'HTML_" + this.getId() + "'></SPAN>");
        extUnit.saveJavaScriptToRequest(codeFormat.toStringBuffer());
        return Tag.EVAL_PAGE;
    }

    public String getHiddenName() {
        return hiddenName;
    }

    public void setHiddenName(String hiddenName) {
        this.hiddenName = hiddenName;
    }

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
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
