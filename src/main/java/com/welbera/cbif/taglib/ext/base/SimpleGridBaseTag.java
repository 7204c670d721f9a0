/*
 * Base JSP tag for grids. It takes the transaction flow context from the "transFlowCtx" attribute
 * in any page scope and resolves the grid's indexed collection by name and optional scope. On
 * start it appends this grid's validity call to a page-level expression. initContextData reads
 * transCtx and stops while it is null; doStartTag sets transCtx but does not call initContextData.
 * A flag records whether icoll came from the context lookup, so that such a collection is dropped
 * and looked up again on the next call.
 */
package com.welbera.cbif.taglib.ext.base;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.util.ContextUtil;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class SimpleGridBaseTag extends TagSupport {


    private static final long serialVersionUID = 4904911512171697200L;

    /**
     * findAttribute searches the page, request, session and application scopes in that order. A
     * missing attribute gives null, and any exception, such as a failed cast to Context, also
     * becomes null.
     */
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

    public void initContextData() {
        // A collection that an earlier call looked up is cleared, so each call resolves it afresh.
        // One set from outside (flag false) is kept.
        if (this.icollResolved) {
            this.setIcoll(null);
        }
        if (StringUtil.isNullorEmpty(this.getIcollName()) && this.getIcoll() == null) {
            return;
        } else {
            // With only a collection given, its own name becomes icollName.
            if (StringUtil.isNullorEmpty(this.getIcollName())) {
                this.setIcollName(this.getIcoll().getName());
            }
            if (this.getIcoll() == null) {
                // Without a context nothing can be looked up, and icoll stays null.
                if (this.transCtx == null) {
                    return;
                }
                try {
                    DataElement dataElement = null;
                    // With no scope, the name is looked up in the transaction context itself.
                    // Otherwise it is looked up in the data collection of the context that
                    // ContextUtil.getContextByType returns for that scope, and any failure there
                    // ends the method silently.
                    if (StringUtil.isNullorEmpty(this.getScope())) {
                        dataElement = this.transCtx.getElementAt(this.getIcollName());
                        // An element that exists but is not an IndexedCollection leaves icoll null
                        // and the flag false.
                        if (IndexedCollection.class.isInstance(dataElement)) {
                            this.setIcoll((IndexedCollection) dataElement);
                            this.icollResolved = true;
                        }
                    } else {
                        KeyedCollection dc = null;
                        try {
                            dc = ContextUtil.getContextByType(this.transCtx, this.getScope()).getDataCollection();
                        } catch (Exception e) {
                            return;
                        }
                        dataElement = dc.getElementAt(this.getIcollName());
                        if (IndexedCollection.class.isInstance(dataElement)) {
                            this.setIcoll((IndexedCollection) dataElement);
                            this.icollResolved = true;
                        }
                    }
                } catch (ETPObjectNotFoundException exc) {
                    return;
                }
                // An empty collection writes an error marker into the page output, but the method
                // still returns normally.
                if (this.getIcoll() != null &&  this.getIcoll().size() <= 0) {
                    try {
                        pageContext.getOut().write("error:the dataElement is null");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private Integer left = 0;
    private Integer top = 0;
    private String width = "100%";
    private String height = "100%";

    private Boolean number = false;
    private Boolean stripe = true;
    private List list;

    private String icollName;
    private IndexedCollection icoll;
    /**
     * True only while icoll holds a collection this tag looked up itself. setIcoll always resets
     * it, so it must be set to true after each setIcoll call.
     */
    private boolean icollResolved;
    private String scope;
    protected Context transCtx;

    private String id;  // id

    @Override
    public int doStartTag() throws JspException {
        // transCtx is read again on every start, so a reused handler does not keep a previous
        // request's context.
        initTransCtx();
        //此处负责对  button valid 和 grid valid 检验
        String gridValid = (String) pageContext.getAttribute(ExtConstant.GVALID);
        // Each grid adds " && <id>_isValid()" to the text under the attribute, starting fresh when
        // BeanUnit.isEmpty reports it empty: an existing " && g1_isValid()" becomes " &&
        // g1_isValid() && g2_isValid()".
        if (BeanUnit.isEmpty(gridValid)) {
            gridValid = " && " + this.getId() + "_isValid()";
        } else {
            gridValid = gridValid + " && " + this.getId() + "_isValid()";
        }
        if (BeanUnit.isNotEmpty(gridValid)) {
            pageContext.setAttribute(ExtConstant.GVALID, gridValid);
        }
        // EVAL_BODY_INCLUDE writes the tag body straight into the page output.
        return EVAL_BODY_INCLUDE;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private String key;  // 主键

    public Integer getLeft() {
        return left;
    }

    public void setLeft(Integer left) {
        this.left = left;
    }

    public Integer getTop() {
        return top;
    }

    public void setTop(Integer top) {
        this.top = top;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public Boolean getNumber() {
        return number;
    }

    public void setNumber(Boolean number) {
        this.number = number;
    }

    public Boolean getStripe() {
        return stripe;
    }

    public void setStripe(Boolean stripe) {
        this.stripe = stripe;
    }

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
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
        // Clearing the flag marks the collection as supplied from outside, so initContextData
        // keeps it rather than clearing it.
        this.icollResolved = false;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public Context getTransCtx() {
        return transCtx;
    }

    public void setTransCtx(Context transCtx) {
        this.transCtx = transCtx;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}
