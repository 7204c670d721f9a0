/*
 * Supplies one data object to a tag; the object's type is left to the implementation.
 */
package com.welbera.cbif.taglib.ext.adapter;

public interface DataAdapter {
    public Object getDataObject();
}
