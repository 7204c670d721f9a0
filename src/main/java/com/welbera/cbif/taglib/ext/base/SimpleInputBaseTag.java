/*
 * Base JSP body tag for input fields. initContextData fills the field's value from the context's
 * data collection by name, or else from the first row of an indexed collection. It fetches that
 * collection through a DataAdapter and formats it with a JsonAdaptee chosen by dsType. doEndTag
 * sets transCtx and appends this field's validity call to a page-level expression, but it does not
 * call initContextData, which does nothing context-based while transCtx is null. setPageContext
 * clears the resolved value and helpers when a handler is reused.
 */
package com.welbera.cbif.taglib.ext.base;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.taglib.ext.adapter.ContextDataAdapter;
import com.welbera.cbif.taglib.ext.adapter.DataAdapter;
import com.welbera.cbif.taglib.ext.adapter.JsonAdaptee;
import com.welbera.cbif.taglib.ext.adapter.JsonAdatper;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class SimpleInputBaseTag extends BodyTagSupport {
    protected JsonAdaptee jsonAdapter;
    /**
     * Only "base", "kcoll" and "icoll" map to a converter in JsonAdatper.
     */
    protected String dsType = "base"; //base,kcoll,icoll ， kcoll 和 icoll 必须绑定 dataName
    protected DataAdapter dataAdpter;
    // ：css等html代码中使用到的属性
    private String id;
    private String name;
    private Boolean blank = true;
    private Boolean disabled = false;// 不可用
    private Boolean readOnly = false;

    private String size;
    private String width = "200";
    private String value = "";
    //事件
    private String onclick = "";
    private String onchange = "";
    private String onselect = "";


    /**
     * For the kcoll converter, the comma-separated field names read from the collection's first
     * row, e.g. "a,b".
     */
    private String dataName = "";//与 取值形式 对应的    “key”

    private String icollName;  // dataElement的名称
    private IndexedCollection icoll; //指定数据元素
    private String scope; //指定数据元素所在的区域
    protected Context transCtx;

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }

    public String getIcollName() {
        return icollName;
    }

    public void setIcollName(String icollName) {
        this.icollName = icollName;
    }

    public IndexedCollection getIcoll() {
        return icoll;
    }

    public void setIcoll(IndexedCollection icoll) {
        this.icoll = icoll;
    }

    public void initContextData() {
        //试图通过name从context中取值

        if (!StringUtil.isNullorEmpty(this.getName()) && transCtx != null) {

            try {
                KeyedCollection dc = transCtx.getDataCollection();
                // The cast expects the stored value to be a String; a name that is not found
                // leaves value unchanged.
                String tmpValue = (String) dc.getValueAt(this.getName());
                this.setValue(tmpValue);
            } catch (ETPObjectNotFoundException e) {


            }


        }

        // A value already present, from the attribute or from the context, stops here.
        if (!StringUtil.isNullorEmpty(this.getValue())) {
            return;
        }
        // Without a dataName, or with neither icollName nor icoll, there is nothing to read.
        if (StringUtil.isNullorEmpty(this.getDataName())) {
            return;
        } else if (StringUtil.isNullorEmpty(this.getIcollName()) && this.getIcoll() == null) {
            return;

        } else {
            if (StringUtil.isNullorEmpty(this.getIcollName())) {
                this.setIcollName(this.getIcoll().getName());
            }
            if (this.getIcoll() == null) {
                if (this.transCtx == null) {
                    return;
                }

                // When only a name is known, the collection is fetched through a
                // ContextDataAdapter built from transCtx, scope and icollName, and an adapter
                // already set is reused.
                if (this.getDataAdpter() == null) {
                    this.setDataAdpter(new ContextDataAdapter(this.transCtx, this.scope, this.icollName));
                }

                this.setIcoll((IndexedCollection) this.getDataAdpter().getDataObject());
                // More than one row is treated as an error: a marker is written into the page and
                // no value is set.
                if (this.getIcoll() != null && this.getIcoll().size() > 1) {
                    try {
                        pageContext.getOut().write("error:the dataElement's size too large,");
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }

            }


        }
        // The converter is created lazily from dsType; an unknown dsType gives null, and value is
        // then left as it was.
        if (this.getJsonAdapter() == null && !StringUtil.isNullorEmpty(this.getDsType())) {
            this.jsonAdapter = JsonAdatper.getJsonAdapter(this.getDsType());
        }
        if (this.getJsonAdapter() != null) {
            // For "kcoll" with dataName "a,b" and a row a=1, b=2, getValue yields "1,2"; for
            // "icoll" the whole collection's array text becomes the value.
            this.setValue(this.getJsonAdapter().getValue(this.getIcoll(), this.getDataName()));
        }


    }


    public SimpleInputBaseTag() {
        // This default overrides the field initializer, so a tag without dsType reads named fields
        // from row 0.
        dsType = "kcoll";
    }

    /**
     * A pooled handler starts each use without the value, collection and adapters resolved for
     * an earlier request; the page's attributes are set again after this.
     */
    @Override
    public void setPageContext(PageContext pageContext) {
        super.setPageContext(pageContext);
        this.value = "";
        this.icoll = null;
        this.icollName = null;
        this.dataAdpter = null;
        this.jsonAdapter = null;
    }

    public Context getTransFlowCtx() { //获取交易流程

        try {
            Context tmpCtx = (Context) pageContext.findAttribute("transFlowCtx");
            return tmpCtx;
        } catch (Exception ex) {
            return null;
        }


    }

    public void initTransCtx() {
        this.transCtx = this.getTransFlowCtx();

    }

    @Override
    public int doEndTag() throws JspException {
        //init  transFlowCtx
        initTransCtx();


        //此处负责对  input valid 检验
        String inputValid = (String) pageContext.getAttribute(ExtConstant.IVALID);

        //add valid

        if (BeanUnit.isEmpty(inputValid)) {
            // Each input adds " && EXT_<id>.isValid()" to the text under the attribute, starting
            // fresh when BeanUnit.isEmpty reports it empty: an existing " && EXT_a.isValid()"
            // becomes " && EXT_a.isValid() && EXT_b.isValid()".
            inputValid = " && EXT_" + this.getId() + ".isValid()";
        } else {
            inputValid = inputValid + " && EXT_" + this.getId() + ".isValid()";
        }

        if (BeanUnit.isNotEmpty(inputValid)) {
            pageContext.setAttribute(ExtConstant.IVALID, inputValid);
        }
        // EVAL_PAGE lets the rest of the page be processed.
        return EVAL_PAGE;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getBlank() {
        return blank;
    }

    public void setBlank(Boolean blank) {
        this.blank = blank;
    }

    public Boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }


    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getOnclick() {
        return onclick;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public String getOnchange() {
        return onchange;
    }

    public void setOnchange(String onchange) {
        this.onchange = onchange;
    }

    public String getOnselect() {
        return onselect;
    }

    public void setOnselect(String onselect) {
        this.onselect = onselect;
    }

    public Context getTransCtx() {
        return transCtx;
    }

    public void setTransCtx(Context transCtx) {
        this.transCtx = transCtx;
    }

    public String getDsType() {
        return dsType;
    }

    public void setDsType(String dsType) {
        this.dsType = dsType;
    }

    public JsonAdaptee getJsonAdapter() {
        return jsonAdapter;
    }

    public void setJsonAdapter(JsonAdaptee jsonAdapter) {
        this.jsonAdapter = jsonAdapter;
    }

    public DataAdapter getDataAdpter() {
        return dataAdpter;
    }

    public void setDataAdpter(DataAdapter dataAdpter) {
        this.dataAdpter = dataAdpter;
    }

}
