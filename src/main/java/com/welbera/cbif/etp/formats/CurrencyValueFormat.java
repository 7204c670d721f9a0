/*
 * Currency format whose text carries the element name in the form name="value". Formatting wraps
 * the parent's formatCurrency result in that shape. Unformatting peels off the name prefix and the
 * closing quote, then hands the rest to the parent's unFormatDataElement for delimiter removal.
 */
package com.welbera.cbif.etp.formats;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.util.StringUtil;

/**
 * description: 以 name="value" 形式处理的Currency格式
 */
public class CurrencyValueFormat extends CurrencyFormat {

    private static final long serialVersionUID = 1L;

    private static final String tagNameSelf = "curValueFmt";
    
    public CurrencyValueFormat() {
        super();
        setTagName(tagNameSelf);
    }

    public CurrencyValueFormat(String name) throws ETPException {
        super(name);
        setTagName(tagNameSelf);
    }

    @Override
    public String formatDataElement(DataElement dataElement, StringBuffer content)
            throws ETPException {
        StringBuffer tmpStr = new StringBuffer("");
        tmpStr.append(dataElement.getName());
        tmpStr.append("=\"");

        String dataValue = "";
        if (dataElement.getValue() != null) {
            dataValue = dataElement.getValue().toString().trim();
        }
        // A blank value still produces the name with empty quotes, for example amt="".
        if (!StringUtil.isNullorEmpty(dataValue)) {
            tmpStr.append(formatCurrency(dataValue));
        }

        tmpStr.append("\"");

        content.append(tmpStr.toString());
        return tmpStr.toString();
    }

    @Override
    public DataElement unFormatDataElement(Object dataSource,
            DataElement dataElement) throws ETPException {
        if (dataElement == null) {
            return null;
        }
        
        if (dataSource == null) {
            dataElement.setValue(null);
            return dataElement;
        }
        
        Object dataValue = dataSource;
        StringBuffer value = new StringBuffer("");
        
        // A serialized source is first read back as an object and then parsed from its text.
        if (isSerialized()) {
            dataValue = readObjectValue(dataSource);
        }
        
        String preStr = dataElement.getName() + "=\"";
        String srcStr = dataValue.toString();        
        int index = 0;
        int length = preStr.length();
        // Text before the prefix is kept, and the last character, taken as the closing quote, is
        // dropped, so amt="1,234.56" yields 1,234.56; without the prefix the whole text goes to
        // the parent.
        index = srcStr.indexOf(preStr);
        if (index != -1) {
            value.append(srcStr.substring(0, index));
            if (index + length < srcStr.length()) {
                srcStr = srcStr.substring(index + length, srcStr.length() - 1);
            } else {
                // A prefix with nothing after it leaves an empty value.
                srcStr = "";
            }
        }
        
        value.append(srcStr);
        return super.unFormatDataElement(value.toString(), dataElement);
    }
}
