package com.welbera.cbif.etp.formats;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;

import org.w3c.dom.Node;

/**
 * Integer field held as text. Type 0 pads or strips the text to fieldLen; the byte methods use
 * fixed-width fields. If iCollNameForGetTimes is set, the value also becomes the repeat count of
 * that collection in the parent.
 */
public class IntegerFormat extends FieldFormat {

    private static final long serialVersionUID = 1L;

    /** DTD/XML Schema tag name. */
    private static final String tagNameSelf = "intFmt"; //$NON-NLS-1$

    /** intger'length. */
    private int fieldLen = 0;

    /** pad characer. */
    private char padChar = (char) '0';

    /** alignment whose value should be left or right. */
    private String alignment = "left"; //$NON-NLS-1$

    /** format type; 0 pads the string value to fieldLen. */
    private int type = 0;

    /** sign rule flag. */
    private boolean signRule = false;

    /** byte ordering; 1 reverses the string when parsing. */
    private int byteOrdering = 1;

    /** name of the indexed collection whose repeat count is taken from this field. */
    private String iCollNameForGetTimes = null;

    /**
     * Constructor of the IntegerFormat.
     * 
     */
    public IntegerFormat() {
        super();
        setTagName(tagNameSelf);
    }

    /**
     * Constructor.
     * 
     * @param name
     *            the FormatContainer name
     * @throws ETPException
     */
    public IntegerFormat(String name) throws ETPException {
        super(name);
        setTagName(tagNameSelf);
    }

    /**
     * <method > instantiated object through node </method>
     * 
     * @param currentNode
     * @return
     * @throws ETPException
     */
    @Override
    public ETPObject instantiatedObject(Node currentNode) throws ETPException {
        super.instantiatedObject(currentNode);

        String tmpPadChar = (String) params.get("padChar"); //$NON-NLS-1$
        if (tmpPadChar != null) {
            this.setPadChar(StringUtil.escapeChars(tmpPadChar).charAt(0));
        }
        params.remove("padChar"); //$NON-NLS-1$

        String tmpAlignment = (String) params.get("alignment"); //$NON-NLS-1$
        if (!StringUtil.isNullorEmpty(tmpAlignment)) {
            this.setAlignment(tmpAlignment);
        }
        params.remove("alignment"); //$NON-NLS-1$
        // Holds the attribute name and value about to be parsed, so the catch below can name the
        // attribute that failed.
        String[] errMsg = new String[2];
        try {
            String tmpFieldLen = (String) params.get("fieldLen"); //$NON-NLS-1$
            this.setErrMsgArray(errMsg, "fieldLen", tmpFieldLen); //$NON-NLS-1$
            params.remove("fieldLen"); //$NON-NLS-1$
            if (!StringUtil.isNullorEmpty(tmpFieldLen)) {
                this.setFieldLen(Integer.parseInt(tmpFieldLen));
            }

            String tmpType = (String) params.get("type"); //$NON-NLS-1$
            this.setErrMsgArray(errMsg, "type", tmpType); //$NON-NLS-1$
            params.remove("type"); //$NON-NLS-1$
            if (!StringUtil.isNullorEmpty(tmpType)) {
                this.setType(Integer.parseInt(tmpType));
            }

            String tmpByteOrdering = (String) params.get("byteOrdering"); //$NON-NLS-1$
            this.setErrMsgArray(errMsg, "byteOrdering", tmpByteOrdering); //$NON-NLS-1$
            params.remove("byteOrdering"); //$NON-NLS-1$
            if (!StringUtil.isNullorEmpty(tmpByteOrdering)) {
                this.setByteOrdering(Integer.parseInt(tmpByteOrdering));
            }
        }
        catch (Exception e) {
            // A non-numeric fieldLen, type or byteOrdering, e.g. fieldLen="4a", ends up here as an
            // ETPException naming that attribute.
            throw new ETPException(
                    "parse String[" + errMsg[1] + "] to Integer error for attribute[" + errMsg[0] + "] at IntegerFormat[" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    this.getName() + "]", "IntegerFormat.instantiatedObject(Node)", e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Only "true" in any letter case enables the sign rule; absent or other values give false.
        this.setSignRule("true".equalsIgnoreCase((String) params.get("signRule"))); //$NON-NLS-1$  //$NON-NLS-2$
        params.remove("signRule"); //$NON-NLS-1$

        String tmpICollNameForGetTimes = (String) params.get("iCollNameForGetTimes"); //$NON-NLS-1$
        if (!StringUtil.isNullorEmpty(tmpICollNameForGetTimes)) {
            this.setICollNameForGetTimes(tmpICollNameForGetTimes);
        }
        params.remove("iCollNameForGetTimes"); //$NON-NLS-1$

        return this;
    }

    /**
     * <method > set the error message </method>
     * 
     * @param errMsg
     * @param attrName
     * @param attrValue
     */
    private void setErrMsgArray(String[] errMsg, String attrName, String attrValue) {
        errMsg[0] = attrName;
        errMsg[1] = attrValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.welbera.cbif.etp.base.FormatDefinition#formatDataElement(com.welbera.cbif.etp.base.DataElement,
     * java.lang.StringBuffer)
     */
    public String formatDataElement(DataElement dataElement, StringBuffer content) throws ETPException {

        // A null element or null value is treated as empty text and so becomes all pad characters.
        Object value = ""; //$NON-NLS-1$

        if (dataElement != null) {
            value = dataElement.getValue();
        }
        if (content == null) {
            content = new StringBuffer(""); //$NON-NLS-1$
        }

        // Only type 0 appends anything; other types return content unchanged.
        if (type == 0) {
            if (value == null)
                value = ""; //$NON-NLS-1$
            StringBuffer strValue = new StringBuffer(value.toString());

            // Padding counts bytes in the platform default charset, not chars, so a multi-byte
            // char takes up more than one position. Longer values are not truncated.
            int len = strValue.toString().getBytes().length;

            for (int i = 0; i < fieldLen - len; i++) {
                // Example with fieldLen 5 and pad '0': "42" gives "00042" for the default
                // alignment and "42000" for "right". Any value other than "right" pads on the
                // left.
                if ("right".equalsIgnoreCase(alignment)) { //$NON-NLS-1$
                    strValue.append(padChar);
                }
                else {
                    strValue.insert(0, padChar);
                }
            }
            content.append(strValue.toString());
        }
        // Returns the whole buffer, including what the caller appended earlier.
        return content.toString();
    }

    /**
     * Formats a long using this field's length and byte ordering.
     * 
     * @param aValue
     *            long aNumber-number being formatted. @ return The long number reformatted as a
     *            String.
     */
    public String format(long aValue) {
        return format(aValue, fieldLen, byteOrdering);
    }

    /**
     * <p>
     * Method format.
     * </p>
     * 
     * @param aValue
     *            a long.
     * @param fieldLen
     *            a int.
     * @param byteOrdering
     *            a int.
     * @return a {@link java.lang.String} object.
     */
    public static String format(long aValue, int fieldLen, int byteOrdering) {
        // Each char holds one byte of the two's-complement value, high byte first; byteOrdering 1
        // puts the low byte first.
        char[] charArray = new char[fieldLen];
        for (int i = 0; i < fieldLen; i++) {
            charArray[fieldLen - 1 - i] = (char) ((aValue >> Math.min(8 * i, 63)) & 0xFF);
        }
        String aString = new String(charArray);
        if (byteOrdering == 1) {
            aString = new StringBuffer(aString).reverse().toString();
        }
        return aString;
    }

    public int format(DataElement element, byte[] content, int offset) throws ETPException {
        String value = (String) element.getValue();
        // A null value is written as zero; a non-numeric string makes Long.parseLong throw
        // NumberFormatException.
        if (value == null) {
            value = "0";
        }
        long lvalue = Long.parseLong(value.toString());
        byte[] tmp = getRealBytes(format(lvalue));
        System.arraycopy(tmp, 0, content, offset, tmp.length);
        // The returned offset is where the next field starts; content must have room for the bytes
        // written.
        offset += tmp.length;
        return offset;

    }

    public DataElement unFormatDataElement(Object obj, DataElement dataElement) throws ETPException {
        return this.unformat(obj, dataElement);
    }

    /**
     * Unformat the string representation of the data source into a type specific
     * <code>DataElement</code>.
     * 
     * @param dataSource
     *            the source data which indicated by a folder name or a <code>String</code>
     * @param dataElement
     *            the specific <code>DataElement</code> object containes the result
     * @return the specific <code>DataElement</code>, containing the unformatted result
     * @throws ETPException
     *             the exception which occures during the process
     * @see com.welbera.cbif.etp.base.FormatDefinition#unformat(java.lang.Object,
     *      com.welbera.cbif.etp.base.DataElement)
     */
    @Override
    public DataElement unformat(Object dataSource, DataElement dataElement) throws ETPException {
        // The element is required. A null source returns it unchanged, without touching the
        // collection's repeat count.
        if (dataElement == null) {
            throw new FormatException(
                    "DataElement can't be null", "IntegerFormat.unformat(Object, DataElement)", "DataElement can't be null, please check it!"); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$//$NON-NLS-4$
        }
        if (dataSource == null) {
            return dataElement;
        }
        byte[] tmp = new byte[0];
        String text = dataSource.toString();
        tmp = text.getBytes();
        if (type == 0) {

            int begIdx = 0, endIdx = tmp.length;
            byte pad = (byte) padChar;
            // "left" means the pad is on the left, so leading pads are stripped, e.g. "00042"
            // gives "42". These comparisons ignore letter case; any other alignment strips
            // nothing.
            if ("left".equalsIgnoreCase(alignment)) {// 右对齐,左边填充 //$NON-NLS-1$
                while (endIdx > begIdx && tmp[begIdx] == pad) {
                    begIdx++;
                }
            }
            else if ("right".equalsIgnoreCase(alignment)) {// 左对齐，右边填充 //$NON-NLS-1$
                while (begIdx < endIdx && tmp[endIdx - 1] == pad) {
                    endIdx--;
                }
            }
            // Input made only of pads, e.g. "0000", strips to nothing and is stored as "", not
            // "0".
            if (endIdx - begIdx > 0) {
                String value = "";
                try {
                    // Decoding tries the ETPConstance charset, then charSet, then the platform
                    // default, so a charset error never reaches the caller.
                    value = new String(tmp, begIdx, endIdx - begIdx, ETPConstance.getCharSet(false));
                }
                catch (Exception e) {
                    try {
                        value = new String(tmp, begIdx, endIdx - begIdx, charSet);
                    }
                    catch (Exception tempE) {
                        value = new String(tmp, begIdx, endIdx - begIdx);
                    }
                }
                dataElement.setValue(value);
            }
            else {
                dataElement.setValue(""); //$NON-NLS-1$
            }
        }
        // 设置collectionformat字段的次数
        if (this.getICollNameForGetTimes() != null) {
            // 根据配置的collectionformat的名称获取到collectionformat对象
            FormatElement element = ((KeyedCollectionFormat) this.getParent())
                    .getFormatElement(this.getICollNameForGetTimes());
            // Only an IndexedCollectionFormat takes the count; a missing name or other element
            // type is ignored. The parent must be a KeyedCollectionFormat whenever
            // iCollNameForGetTimes is set.
            if (IndexedCollectionFormat.class.isInstance(element)) {
                IndexedCollectionFormat iElement = (IndexedCollectionFormat) element;
                iElement.setTimes((String) dataElement.getValue());

            }
        }
        return dataElement;
    }

    public int unformat(byte[] content, int offset, DataElement dataElement) throws ETPException {
        // Exactly fieldLen bytes must exist from offset, or arraycopy throws
        // IndexOutOfBoundsException.
        byte[] tmp = new byte[fieldLen];
        System.arraycopy(content, offset, tmp, 0, fieldLen);
        // getRealStr maps each byte to one char, so the string length equals fieldLen as parse
        // requires.
        long value = this.parse(getRealStr(tmp));

        if (fieldLen == 3 || fieldLen == 4) {
            dataElement.setValue(String.valueOf(value));
        }
        else if (fieldLen == 1) {
            dataElement.setValue(String.valueOf(value));
        }
        else if (fieldLen == 2) {
            dataElement.setValue(String.valueOf(value));
        }

        else if (fieldLen > 4 && fieldLen < 9) {
            dataElement.setValue(String.valueOf(value));
        }
        else {

            dataElement.setValue(String.valueOf(value));
        }
        // 设置collectionformat字段的次数
        if (this.getICollNameForGetTimes() != null) {
            // 根据配置的collectionformat的名称获取到collectionformat对象
            FormatElement element = ((KeyedCollectionFormat) this.getParent())
                    .getFormatElement(this.getICollNameForGetTimes());
            if (element != null && IndexedCollectionFormat.class.isInstance(element)) {
                IndexedCollectionFormat iElement = (IndexedCollectionFormat) element;
                iElement.setTimes((String) dataElement.getValue());

            }
        }

        // The next field starts right after this one; no delimiter length is added here.
        return offset + fieldLen;
    }

    /**
     * Updates only the named collection's repeat count from this field and returns the offset past
     * the field and its delimiters. Example: fieldLen 4 with one "|" delimiter returns offset + 5.
     */
    public int preUndecoration(byte[] data, int offset, int contentOff) throws ETPException {
        int len = fieldLen;
        byte[] segment = new byte[len];
        int delimLen = 0;
        if (getDecorators() != null) {
            for (int i = 0; i < getDecorators().size(); i++) {
                FormatDecorator delim = (FormatDecorator) getDecorators().get(i);

                if (Delimiter.class.isInstance(delim)) {
                    // Only Delimiter decorators add to the skipped length, by the byte length of
                    // their delimiter.
                    delimLen += ((Delimiter) delim).getDelimChar().getBytes().length;
                }
            }

        }

        // The field is read from offset itself; delimiters are counted as coming after it.
        System.arraycopy(data, offset, segment, 0, len);

        // 设置collectionformat字段的次数
        if (this.getICollNameForGetTimes() != null) {
            // 根据配置的collectionformat的名称获取到collectionformat对象
            FormatElement element = ((KeyedCollectionFormat) this.getParent())
                    .getFormatElement(this.getICollNameForGetTimes());
            if (element != null && IndexedCollectionFormat.class.isInstance(element)) {
                IndexedCollectionFormat iElement = (IndexedCollectionFormat) element;
                // The bytes are decoded with the platform default charset and unformatted as text
                // into a throwaway element, so no existing element is changed.
                iElement.setTimes((String) this.unformat(new String(segment), new DataElement()).getValue());

            }
        }
        return offset + len + delimLen;
    }

    @Override
    public int preUndecoration(String data, int offset, int contentOff) throws ETPException {
        int len = fieldLen;

        int delimLen = 0;
        if (getDecorators() != null) {
            for (int i = 0; i < getDecorators().size(); i++) {
                FormatDecorator delim = (FormatDecorator) getDecorators().get(i);
                if (Delimiter.class.isInstance(delim)) {
                    delimLen += ((Delimiter) delim).getDelimChar().getBytes().length;
                }
            }

        }
        // Counts bytes of the default charset, like the byte[] overload and the other formats'
        // offsets; throws IndexOutOfBoundsException if data is shorter than offset + fieldLen.
        String segment = new String(data.getBytes(), offset, len);

        // 设置collectionformat字段的次数
        if (this.getICollNameForGetTimes() != null) {
            // 根据配置的collectionformat的名称获取到collectionformat对象
            FormatElement element = ((KeyedCollectionFormat) this.getParent())
                    .getFormatElement(this.getICollNameForGetTimes());
            if (element != null && IndexedCollectionFormat.class.isInstance(element)) {
                IndexedCollectionFormat iElement = (IndexedCollectionFormat) element;
                iElement.setTimes((String) this.unformat(segment, new DataElement()).getValue());

            }
        }
        return offset + len + delimLen;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.welbera.cbif.etp.base.ETPObject#getExtenedAttributeStr()
     */
    @Override
    public String getExtenedAttributeStr() {

        StringBuffer tmpStr = new StringBuffer(""); //$NON-NLS-1$

        tmpStr.append(super.getExtenedAttributeStr());

        // Default alignment, fieldLen and type are left out. signRule and iCollNameForGetTimes are
        // always written; padChar and byteOrdering never are.
        if (!"left".equalsIgnoreCase(alignment)) { //$NON-NLS-1$
            tmpStr.append(GeneralUtil.getAttrStr("alignment", alignment)); //$NON-NLS-1$
        }
        if (fieldLen > 0) {
            tmpStr.append(GeneralUtil.getAttrStr("fieldLen", Integer.valueOf(fieldLen))); //$NON-NLS-1$
        }
        if (type != 0) {
            tmpStr.append(GeneralUtil.getAttrStr("type", Integer.valueOf(type))); //$NON-NLS-1$
        }
        tmpStr.append(GeneralUtil.getAttrStr("signRule", Boolean.valueOf(signRule))); //$NON-NLS-1$
        tmpStr.append(GeneralUtil.getAttrStr("iCollNameForGetTimes", iCollNameForGetTimes)); //$NON-NLS-1$
        return tmpStr.toString();

    }

    /**
     * Converts each char of the string to a byte, keeping its low eight bits.
     * 
     * @param value
     *            the string to convert
     * @return the converted bytes
     */
    public static byte[] getRealBytes(String value) {
        byte[] result = (byte[]) null;
        char[] valuec = value.toCharArray();
        result = new byte[valuec.length];
        for (int i = 0; i < valuec.length; i++) {
            result[i] = (byte) valuec[i];
        }
        return result;

    }

    /**
     * <method > bytes to string </method>
     * 
     * @param bs
     * @return
     */
    private static String getRealStr(byte[] bs) {
        char[] tmp = new char[bs.length];
        for (int i = 0; i < bs.length; i++) {
            tmp[i] = (char) unSignedValue(bs[i]);
        }

        return new String(tmp);
    }

    /**
     * converts an unsigned byte to int
     * 
     * @param signedByte
     *            for the signed byte
     * @return int of the unsigned value
     */
    public static int unSignedValue(byte signedByte) {
        // Example: -1 gives 255 and -128 gives 128.
        if (signedByte < 0)
            return 256 + signedByte;
        return signedByte;
    }

    /**
     * Parses a String using this field's length, byte ordering and sign rule.
     * 
     * @param aString
     *            String being unformatted. @ return The long number unformatted from the String.
     */
    public long parse(String aString) {

        return parse(aString, fieldLen, byteOrdering, signRule);
    }

    /**
     * <p>
     * parse.
     * </p>
     * 
     * @param aString
     *            Tring to parse
     * @param fieldLen
     *            length of the field
     * @param byteOrdering
     *            the ordering
     * @param signRule
     *            the sing rule
     * @return the long parsed
     */
    public static long parse(String aString, int fieldLen, int byteOrdering, boolean signRule) {
        long value = 0;

        // The length must equal fieldLen exactly; otherwise IllegalArgumentException.
        if (aString.length() != fieldLen) {
            String tempString = aString;

            // The message shows at most 15 chars of the input, then "...".
            if (aString.length() > 15) {
                tempString = aString.substring(0, 15) + "..."; //$NON-NLS-1$
            }

            throw new IllegalArgumentException(aString + "Invalid Argument. Length is not valid" //$NON-NLS-1$
                    + ", Process: parse" + ", String: " + tempString); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // A zero-length field parses to 0.
        if (fieldLen == 0) {
            return value;
        }
        char[] charArray = aString.toCharArray();

        if (byteOrdering == 1) {
            charArray = new StringBuffer(aString).reverse().toString().toCharArray();
        }
        for (int i = 0; i < charArray.length; i++) {
            value = (value << 8) | (charArray[i] & 0xFF);
        }
        // With the sign rule the high bit of the first byte is the sign.
        if (signRule && fieldLen < 8 && (charArray[0] & 0x80) != 0) {
            value -= 1L << (8 * fieldLen);
        }
        return value;
    }

    /**
     * <p>
     * Getter for the field <code>byteOrdering</code>.
     * </p>
     * 
     * @return a int.
     */
    public int getByteOrdering() {
        return byteOrdering;
    }

    /**
     * <p>
     * Setter for the field <code>byteOrdering</code>.
     * </p>
     * 
     * @param byteOrdering
     *            a int.
     */
    public void setByteOrdering(int byteOrdering) {
        this.byteOrdering = byteOrdering;
    }

    /**
     * <p>
     * isSignRule.
     * </p>
     * 
     * @return a boolean.
     */
    public boolean isSignRule() {
        return signRule;
    }

    /**
     * <p>
     * Setter for the field <code>signRule</code>.
     * </p>
     * 
     * @param signRule
     *            a boolean.
     */
    public void setSignRule(boolean signRule) {
        this.signRule = signRule;
    }

    /**
     * @return Returns the fieldLen.
     */
    public int getFieldLen() {
        return fieldLen;
    }

    /**
     * @param fieldLen
     *            The fieldLen to set.
     */
    public void setFieldLen(int fieldLen) {
        this.fieldLen = fieldLen;
    }

    /**
     * @return Returns the type.
     */
    public int getType() {
        return type;
    }

    /**
     * @param type
     *            The type to set.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return Returns the iCollNameForGetTimes.
     */
    public String getICollNameForGetTimes() {
        return iCollNameForGetTimes;
    }

    /**
     * @param iCollNameForGetTimes
     *            The iCollNameForGetTimes to set.
     */
    public void setICollNameForGetTimes(String iCollNameForGetTimes) {
        this.iCollNameForGetTimes = iCollNameForGetTimes;
    }

    /**
     * <method > get alignment </method>
     * 
     * @return
     */
    public String getAlignment() {
        return alignment;
    }

    /**
     * <method > set alignment </method>
     * 
     * @param alignment
     */
    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    /**
     * @return Returns the padChar.
     */
    public char getPadChar() {
        return padChar;
    }

    /**
     * @param padChar
     *            The padChar to set.
     */
    public void setPadChar(char padChar) {
        this.padChar = padChar;
    }
}
