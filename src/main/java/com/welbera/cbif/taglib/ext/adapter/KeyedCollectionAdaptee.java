/*
 * Reads the fields named in a comma-separated dataName from the first row of an indexed
 * collection. It joins their values, unquoted, into bracketed text, and getValue strips the
 * brackets so the text can serve as a plain input value. Only row 0 is read, whatever the
 * collection's size.
 */
package com.welbera.cbif.taglib.ext.adapter;

import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.util.StringUtil;

public class KeyedCollectionAdaptee implements JsonAdaptee {
    @Override
    public String convert2json(Object icoll, String dataName) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        // A null or empty dataName returns an empty string before the collection is checked at
        // all.
        if (StringUtil.isNullorEmpty(dataName)) return "";
        if (icoll == null) return "[]";
        IndexedCollection actualIcoll = (IndexedCollection) icoll;
        KeyedCollection kcoll;
        try {
            // A collection with no row 0 gives "[]".
            kcoll = (KeyedCollection) actualIcoll.getElementAt(0);
        } catch (ETPObjectNotFoundException e) {
            return "[]";
        }

        String[] s = dataName.split(",");
        if (kcoll instanceof KeyedCollection && icoll != null) {
            if (s.length > 0) {
                for (int i = 0; i < s.length; i++) {
                    String value = "";
                    try {
                        Object v = kcoll.getValueAt(s[i]);
                        value = v == null ? "" : v.toString();
                    } catch (ETPObjectNotFoundException e) {
                        value = "";
                    }
                    sb.append(value + ",");
                }
                // The trailing comma is replaced by the closing bracket: dataName "a,b" with a=1
                // and b=2 in row 0 gives "[1,2]".
                sb.setCharAt(sb.length() - 1, ']');
            } else {
                sb.append("]");
            }
        } else {
            sb.append("]");
        }

        return sb.toString();
    }

    @Override
    public String getValue(Object icoll, String dataName) {
        // Strips the outer brackets, so the example above becomes the plain text "1,2".
        String json = convert2json( icoll,  dataName);
        return json.startsWith("[") && json.endsWith("]") ? json.substring(1, json.length() - 1) : json;
    }
}
