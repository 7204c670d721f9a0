/*
 * Stores a raw source in a DataElement only when it carries a value. The source is first read as
 * serialized data if this format is serialized. A null source, or an empty String, leaves the
 * element's existing value untouched.
 */
package com.welbera.cbif.etp.formats;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;

public class NullCheckFormat extends StringFormat {

    private static final long serialVersionUID = 1L;

    private static final String tagNameSelf = "nullCheFmt";

    /**
     * <method > Constructor </method>
     * 
     */
    public NullCheckFormat() {
        super();
        setTagName(tagNameSelf);
    }

    /**
     * <method > Constructor </method>
     * 
     * @param name
     * @throws ETPException
     */
    public NullCheckFormat(String name) throws ETPException {
        super(name);
        setTagName(tagNameSelf);
    }

    public DataElement unFormatDataElement(Object rawSource, DataElement dataElement) throws ETPException {

        Object dataSource = null;

        // The null and empty checks below apply to the value after this reading, not to the raw
        // source.
        if (this.isSerialized()) {
            dataSource = readObjectValue(rawSource);
        }
        else {
            dataSource = rawSource;
        }

        if (dataSource != null) {// 如果不为空
            if (String.class.isInstance(dataSource)) {// 如果类型为String
                // Any non-empty string passes, so " " is stored and only "" is skipped.
                if (((String) dataSource).compareTo("") != 0) {// 如果值也不为空
                    dataElement.setValue(dataSource);
                }
            } else {// 类型不为String
                dataElement.setValue(dataSource);
            }

        }

        return dataElement;

    }
}
