/*
 * Formats a data element as text with optional case conversion. In serialized mode values go
 * through writeObjectValue and readObjectValue; otherwise the value's toString is used. Parsing
 * accepts strings, or bytes decoded with getCharSet. The convert attribute is read once at load
 * time and written back only when it is nonzero.
 */
package com.welbera.cbif.etp.formats;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;

import java.nio.charset.Charset;

import org.w3c.dom.Node;

/**
 * <h1>StringFormat</h1>
 *
 * 字符串字段格式：按原值输出/解析，可按convert转换大小写（1小写，2大写）
 */
public class StringFormat extends FieldFormat {

	private static final long serialVersionUID = 1L;

	private static final String tagNameSelf = "strFmt";

	/** 大小写转换：0不转换，1转小写，2转大写 */
	private int convert = 0;

	public StringFormat() {
		setTagName(tagNameSelf);
	}

	public StringFormat(String name) throws ETPException {
		super(name);
		setTagName(tagNameSelf);
	}

	public ETPObject instantiatedObject(Node node) throws ETPException {
		super.instantiatedObject(node);
		// A non-integer convert raises FormatException; any integer other than 1 or 2 is accepted
		// and leaves text unchanged.
		String tmpConvert = (String) params.remove("convert");
		if (!StringUtil.isNullorEmpty(tmpConvert)) {
			try {
				setConvert(Integer.parseInt(tmpConvert));
			} catch (NumberFormatException e) {
				throw new FormatException("parse String[" + tmpConvert + "] to Integer error at StringFormat[" + getName() + "]",
						"StringFormat.instantiatedObject(Node)", e.getMessage());
			}
		}
		return this;
	}

	/**
	 * 由formatDataElement(DataElement, Object)得到本字段的文本，追加到content后返回该文本
	 */
	public String formatDataElement(DataElement dataElement, StringBuffer content) throws ETPException {
		// The buffer doubles as the output source; any non-String result appends nothing, and the
		// method then returns an empty string.
		Object result = formatDataElement(dataElement, (Object) content);
		String data = String.class.isInstance(result) ? (String) result : "";
		content.append(data);
		return data;
	}

	/**
	 * 格式化字段值：序列化时写入对象流，否则返回转换大小写后的字符串
	 */
	public Object formatDataElement(DataElement dataElement, Object outDataSource) throws ETPException {
		// A null element or a null value formats as "".
		Object value = dataElement == null ? null : dataElement.getValue();
		if (isSerialized()) {
			return writeObjectValue(outDataSource, value);
		}
		return convertCase(value == null ? "" : value.toString());
	}

	public DataElement unFormatDataElement(Object dataSource, DataElement dataElement) throws ETPException {
		Object value = isSerialized() ? readObjectValue(dataSource) : dataSource;
		// Bytes are decoded with the format's charset; values that are neither bytes nor a String
		// are stored unconverted.
		if (byte[].class.isInstance(value)) {
			value = new String((byte[]) value, Charset.forName(getCharSet()));
		}
		if (String.class.isInstance(value)) {
			value = convertCase((String) value);
		}
		dataElement.setValue(value);
		return dataElement;
	}

	protected String convertCase(String data) {
		// Example: convert 1 turns "AbC" into "abc" and convert 2 into "ABC", using the default
		// locale's case rules.
		if (convert == 1) {
			return data.toLowerCase();
		} else if (convert == 2) {
			return data.toUpperCase();
		}
		return data;
	}

	public String getExtenedAttributeStr() {
		StringBuffer tmpStr = new StringBuffer(super.getExtenedAttributeStr());
		if (convert != 0) {
			tmpStr.append(GeneralUtil.getAttrStr("convert", Integer.valueOf(convert)));
		}
		return tmpStr.toString();
	}

	public int getConvert() {
		return convert;
	}

	public void setConvert(int convert) {
		this.convert = convert;
	}
}
