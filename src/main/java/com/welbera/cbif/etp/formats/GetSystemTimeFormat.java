package com.welbera.cbif.etp.formats;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Node;

/**
 * 系统时间处理元数据,目前用于导出当前系统时间
 * 
 * @ClassName GetSystemTimeFormat.java
 */
public class GetSystemTimeFormat extends StringFormat {

    private static final long serialVersionUID = 1L;

    /** DTD/XML Schema tag name. */
    private static final String tagNameSelf = "getSysTimeFmt";

    /** date pattern used to format and parse the time value. */
    private String format = "yyyy-MM-dd";

    /**
     * <method > Constructor </method>
     * 
     */
    public GetSystemTimeFormat() {
        super();
        setTagName(tagNameSelf);
    }

    /**
     * <method > Constructor </method>
     * 
     * @param name
     * @throws ETPException
     */
    public GetSystemTimeFormat(String name) throws ETPException {
        super(name);
        setTagName(tagNameSelf);
    }

    @Override
    public String formatDataElement(DataElement dataElement, StringBuffer content) throws ETPException {
        // Returns the whole buffer, not only the time text, so anything the caller put in content
        // first is part of the result.
        content.append(getValue(dataElement));
        return content.toString();
    }

    @Override
    public DataElement unFormatDataElement(Object obj, DataElement dataElement) throws ETPException {
        // A null element is rejected here, while getValue treats a null element as a request for
        // the current time.
        if (dataElement == null) {
            throw new FormatException(
                    "dataElement is null", "GetSystemTimeFormat.unformat(Object, DataElement)", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    "dataElement can't be null at GetSystemTimeFormat[" + this.getName() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Stores the raw object without parsing it against the pattern; the pattern is applied
        // only when formatting.
        dataElement.setValue(obj);
        return dataElement;
    }

    /**
     * <method > Instantiate the ETPOJO with DBit xml config file. </method>
     * 
     * @param currentNode
     *            DBit Node which refered
     * @return the ETPOJO refered
     * @throws ETPException
     *             the exception which occures during the process
     * @see com.welbera.cbif.etp.base.ETPObject#instantiatedObject(org.w3c.dom.Node)
     */
    @Override
    public ETPObject instantiatedObject(Node currentNode) throws ETPException {
        super.instantiatedObject(currentNode);
        String tmpFormat = (String) params.get("format"); //$NON-NLS-1$
        // An absent or empty attribute keeps the default pattern yyyy-MM-dd.
        if (!StringUtil.isNullorEmpty(tmpFormat)) {
            this.setFormat(tmpFormat);
        }
        params.remove("format"); //$NON-NLS-1$

        return this;
    }

    /**
     * <method > get time value from the dataelement whose format is the time's object </method>
     * 
     * @param dataElement
     *            current data objec
     * @return the string format
     * @throws FormatException
     * @throws ETPException
     */
    public String getValue(DataElement dataElement) throws FormatException, ETPException {
        // With no element the current clock time is formatted, e.g. pattern yyyy-MM-dd gives a
        // 10-character date.
        if (dataElement == null) {

            long time = System.currentTimeMillis();
            return getTimeValue(time);
        } else {
            Object tmpTime = dataElement.getValue();
            return getTimeValue(tmpTime);
        }

    }

    public String getTimeValue(Object timeData) throws FormatException, ETPException {
        // Null and the empty string give "" instead of a parse failure.
        if (timeData == null || "".equals(timeData)) {
            return "";
        }
        // A new SimpleDateFormat per call, because SimpleDateFormat is not thread-safe and must
        // not be shared between threads.
        SimpleDateFormat simpDateFmt = new SimpleDateFormat(this.getFormat());
        // if Date type
        if (Date.class.isInstance(timeData)) {
            return simpDateFmt.format((Date) timeData);
        }

        if (Timestamp.class.isInstance(timeData)) {
            long time = ((Timestamp) timeData).getTime();
            Date date = new Date(time);

            return simpDateFmt.format(date);
        }
        // A Long is read as epoch milliseconds.
        if (Long.class.isInstance(timeData)) {
            long time = (Long) timeData;
            Date date = new Date(time);

            return simpDateFmt.format(date);
        }

        // if string type
        String time = timeData.toString();
        Date date = null;
        try {
            date = simpDateFmt.parse(time);
        }
        catch (ParseException e) {
            // Only text that cannot be parsed with the pattern ends up here.
            throw new FormatException("parse time[" + time + "] error at GetSystemTimeFormat[" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    this.getName() + "]", "GetSystemTimeFormat.getValue(DataElement)", e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        return simpDateFmt.format(date);

    }

    /**
     * <method > builds the extended attribute string; the format attribute is written only when it
     * differs from the default pattern </method>
     * 
     * @return the extended attribute string
     * @see com.welbera.cbif.etp.base.ETPObject#getExtenedAttributeStr()
     */
    @Override
    public String getExtenedAttributeStr() {
        StringBuffer tmpStr = new StringBuffer(""); //$NON-NLS-1$
        // This literal must match the field's default pattern, or the default would be written out
        // or a custom pattern dropped.
        if (!"yyyy-MM-dd".equals(this.getFormat())) {
            tmpStr.append(GeneralUtil.getAttrStr("format", this.getFormat())); //$NON-NLS-1$ //$NON-NLS-2$
        }

        tmpStr.append(super.getExtenedAttributeStr());
        return tmpStr.toString();
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }
}
