/*
 * Looks up an indexed collection by name for a tag. It searches either the held context itself or
 * the data collection of the context that ContextUtil.getContextByType returns for the scope. The
 * constructor fills the three fields, and getDataObject reads them again on each call, so a setter
 * changes the next lookup. A missing scoped context, a missing element, or an element that is not
 * an IndexedCollection yields null instead of an exception.
 */
package com.welbera.cbif.taglib.ext.adapter;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.util.ContextUtil;
import com.welbera.cbif.util.StringUtil;

public class ContextDataAdapter implements DataAdapter {
    private Context context;
    private String scope;
    private String icollName;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public ContextDataAdapter(Context context, String scope, String icollName) {
        setContext(context);
        setScope(scope);
        setIcollName(icollName);
    }


    @Override
    public IndexedCollection getDataObject() {
        DataElement dataElement = null;
        // A null or empty scope means the name is searched in the held context, not in a scoped
        // one.
        if (StringUtil.isNullorEmpty(getScope())) {
            try {
                dataElement = this.context.getElementAt(this.getIcollName());
            } catch (ETPObjectNotFoundException e) {
                return null;
            }
            if (IndexedCollection.class.isInstance(dataElement))
                return (IndexedCollection) dataElement;
            else
                return null;
        } else {

            KeyedCollection dc = null;
            try {
                dc = ContextUtil.getContextByType(this.context, this.getScope()).getDataCollection();
            } catch (Exception e) {
                return null;
            }
            try {
                dataElement = dc.getElementAt(getIcollName());
            } catch (ETPObjectNotFoundException e) {
                // A missing element leaves dataElement null, so after the trace is printed the
                // isInstance test below returns null.
                e.printStackTrace();
            }
            if (IndexedCollection.class.isInstance(dataElement))
                return (IndexedCollection) dataElement;
            else
                return null;
        }

    }

    public String getIcollName() {
        return icollName;
    }

    public void setIcollName(String icollName) {
        this.icollName = icollName;
    }
}
