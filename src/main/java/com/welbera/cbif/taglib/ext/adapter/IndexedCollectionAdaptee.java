/*
 * Renders an indexed collection of keyed collections as a JavaScript array of arrays. Each inner
 * array holds one row's values, in element-name order, as single-quoted and escaped strings.
 * convert2json walks the rows and hands each one to convertKcoll, and getValue returns the same
 * text. Input that is not an IndexedCollection gives "[]".
 */
package com.welbera.cbif.taglib.ext.adapter;

import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;

import java.util.List;

public class IndexedCollectionAdaptee implements JsonAdaptee {
    @Override
    public String convert2json(Object icoll, String dataName) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        if (icoll != null && icoll instanceof IndexedCollection) {
            IndexedCollection theicoll = (IndexedCollection) icoll;
            for (int i = 0; i < theicoll.size(); i++) {
                String json;
                try {
                    // The cast expects each row to be a KeyedCollection; a row that cannot be
                    // found becomes an empty entry, as in "[['a'],,['b']]".
                    json = convertKcoll((KeyedCollection) theicoll.getElementAt(i));
                } catch (ETPObjectNotFoundException e) {
                    json = "";
                }
                sb.append(json + ",");
            }
            if (theicoll.size() > 0) {
                // Each row left a trailing comma, so the last comma is overwritten with the
                // closing bracket: two rows give "[['1','x'],['2','y']]".
                sb.setCharAt(sb.length() - 1, ']');
            } else {
                sb.append("]");
            }
        } else {
            sb.append("]");
        }
        return sb.toString();

    }

    public String convertKcoll(Object kcoll) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        if (kcoll instanceof KeyedCollection && kcoll != null) {
            KeyedCollection kcoll_ = (KeyedCollection) kcoll;
            List kcolKeys = kcoll_.getElementNames();
            if (kcolKeys != null && kcolKeys.size() > 0) {

                for (int i = 0; i < kcolKeys.size(); i++) {
                    String key = (String) kcolKeys.get(i);
                    String value = "";
                    try {
                        // A null value is written as an empty string, and so is a key that the
                        // collection cannot find.
                        Object raw = kcoll_.getValueAt(key.toString());
                        value = raw == null ? "" : raw.toString();
                    } catch (ETPObjectNotFoundException e) {
                        value = "";
                    }
                    sb.append("'" + escapeJsString(value) + "',");
                }
                sb.setCharAt(sb.length() - 1, ']');
            } else {
                sb.append("]");
            }
        } else {
            sb.append("]");
        }
        return sb.toString();
    }

    public String getValue(Object icoll, String dataName) {
        return convert2json(icoll, dataName);
    }

    private static String escapeJsString(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
