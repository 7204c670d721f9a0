package com.welbera.cbif.etp.formats;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;

/**
 * Read the contents of the field as a serialized Object of the appropriated class
 */
public class ObjectFormat extends FieldFormat {

    private static final long serialVersionUID = 1L;

    /** DTD/XML Schema tag name for this element. */
    private static final String tagNameSelf = "objFmt";

    /**
     * <method > Constructor </method>
     * 
     */
    public ObjectFormat() {
        super();
        setTagName(tagNameSelf);
    }

    /**
     * <method > Constructor </method>
     * 
     * @param pFormatName
     * @throws ETPException
     */
    public ObjectFormat(String pFormatName) throws ETPException {
        super(pFormatName);
        setTagName(tagNameSelf);
    }

    /**
     * Unformat the object to a DataElement
     * 
     * @param dataSource
     *            the object with the data
     * @param dataElement
     *            the empty DataElement
     * @return the DataElement with the value in the object
     * @throws ETPException
     *             default exception
     */
    public DataElement unformatDataElement(Object dataSource, DataElement dataElement) throws ETPException {
        // readObjectValue is always applied here, unlike unFormatDataElement, which checks
        // isSerialized. The element must not be null.
        dataElement.setValue(readObjectValue(dataSource));

        return dataElement;
    }

    /**
     * Appends the string value of the DataElement to content and returns that value
     * 
     * @param dataElement
     *            the object that contains the values
     * @param content
     *            a reusable string to save the result
     * @return the data formatted
     * @throws ETPException
     *             default exception
     */
    public String formatDataElement(DataElement dataElement, StringBuffer content) throws ETPException {
        // A null element appends nothing and returns "".
        if (dataElement == null) {
            return "";
        }
        if (content == null) {
            content = new StringBuffer("");
        }

        // Returns only this field's text, not the whole buffer. A buffer created here for null
        // content is discarded, so the caller sees only the return value.
        String tmpValue = (dataElement.getValue() == null ? "" : dataElement.getValue().toString());
        content.append(tmpValue);
        return tmpValue;
    }

    /**
     * Sets the object as the value, reading it as serialized data first when serialized; errors
     * reach the caller.
     */
    public DataElement unFormatDataElement(Object obj, DataElement dataElement) throws ETPException {
        // A null element is returned as null instead of raising an error.
        if (dataElement == null) {
            return dataElement;
        }
        // Any exception from reading or setting the value is thrown on to the caller.
        try {
            if (this.isSerialized()) {
                dataElement.setValue(readObjectValue(obj));
            }
            else {
                dataElement.setValue(obj);
            }
        }
        catch (Exception e) {
            throw e;
        }
        return dataElement;
    }
}
