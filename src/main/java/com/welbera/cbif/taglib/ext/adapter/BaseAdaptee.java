package com.welbera.cbif.taglib.ext.adapter;

import com.welbera.cbif.etp.base.DataElement;

/**
 * "base" data source: the object itself is the value (a DataElement gives its value); dataName is
 * not used.
 */
public class BaseAdaptee implements JsonAdaptee {
    @Override
    public String convert2json(Object obj, String dataName) {
        return "'" + getValue(obj, dataName).replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    @Override
    public String getValue(Object obj, String dataName) {
        if (obj instanceof DataElement) {
            obj = ((DataElement) obj).getValue();
        }
        return obj == null ? "" : String.valueOf(obj);
    }
}
