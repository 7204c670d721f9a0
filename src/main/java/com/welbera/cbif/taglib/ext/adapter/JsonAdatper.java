/*
 * Static factory mapping dsType to a converter: "base", "kcoll" or "icoll". Any other value gives
 * null, and a null dsType throws NullPointerException.
 */
package com.welbera.cbif.taglib.ext.adapter;

public class JsonAdatper {

    private JsonAdatper() {

    }

    public static JsonAdaptee getJsonAdapter(String dsType) {
        if (dsType.equals("base")) {
            return new BaseAdaptee();
        } else if (dsType.equals("kcoll")) {
            return new KeyedCollectionAdaptee();
        } else if (dsType.equals("icoll")) {
            return new IndexedCollectionAdaptee();
        } else {
            return null;
        }
    }
}
