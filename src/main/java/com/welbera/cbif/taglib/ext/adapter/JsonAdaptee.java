/*
 * Turns a data object into text for a tag, given a data name.
 */
package com.welbera.cbif.taglib.ext.adapter;

public interface JsonAdaptee {
    public String convert2json(Object obj, String dataName);

    public String getValue(Object obj, String dataName);
}
