package com.welbera.cbif.etp.formats.msg8583;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;

/**
 * The internal field defination from Interal8583Field
 * 
 */
public class ISO8583CompField extends AbstractField {
	/**
	 * The static value for this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both constructors set this tag name.
	 */
	private static final String tagNameSelf = "iso8583CompField";

	/**
	 * The constructor of this class
	 * 
	 */
	public ISO8583CompField() {
		setTagName(tagNameSelf);
	}

	/**
	 * The constructor of this class
	 * 
	 * @param name
	 *            the name of the dataEelment of the ISO-8583 internal field.
	 */
	public ISO8583CompField(String name) throws ETPException {
		super(name);
		setTagName(tagNameSelf);
	}

	/**
	 * Decorate the dataelement to outDataSource as a String.
	 * 
	 * @param dataElement
	 * @param outDataSource
	 * @return
	 * @throws ETPException
	 */
	public Object format(DataElement dataElement, Object outDataSource)
			throws ETPException {
		Object dataValue = dataElement.getValue();
		StringBuffer value = new StringBuffer();
		int length = 0;

		// A null value is padded like an empty string.
		if (dataValue == null) {
			value.append("");
		} else {
			value.append((String) dataValue);
		}

		// 优先计算国标字符长度。
		length = value.toString().getBytes().length;

		// Lengths are counted in platform-default bytes, not characters. E.g. fieldLen 6, "ab"
		// with right alignment gives "ab" followed by four pad characters. Otherwise the pads go
		// in front.
		if (fieldLen > length) {
			for (int i = 0; i < (fieldLen - length); i++) {
				if ("right".equalsIgnoreCase(alignment)) {
					value.append(padChar);
				} else {
					value.insert(0, padChar);
				}
			}
		} else if (fieldLen < length) {
			// A value longer than fieldLen is rejected, never truncated.
			throw new ETPException("Error when format the Interal8583Field!",
					"Interal8583Field.format(dataElement, outDataSource)",
					"the value's length of this Interal8583Field is:" + length
							+ ", beyond the max length:" + fieldLen);
		}
		return value.toString();
	}

	/**
	 * Decorate the dataelement to outDataSource as a String, this is used for
	 * EBCDIC fields.
	 * 
	 * @param dataElement
	 * @param isEBCDIC
	 * @return
	 * @throws ETPException
	 */
	public String format(DataElement dataElement, boolean isEBCDIC)
			throws ETPException {
		Object dataValue = dataElement.getValue();
		StringBuffer value = new StringBuffer();

		if (dataValue == null) {
			value.append("");
		} else {
			value.append((String) dataValue);
		}
		// This is for the GBK field encoding adjustment
		int EBCDICExtLength = 0;
		if (isEBCDIC) {
			byte[] tmpValue = null;
			try {
				// Encoding fallback order: the ETPConstance charset, then this field's charSet,
				// then the platform default.
				tmpValue = value.toString().getBytes(
						ETPConstance.getCharSet(false));
			} catch (Exception e) {
				try {
					tmpValue = value.toString().getBytes(charSet);
				} catch (Exception ee) {
					tmpValue = value.toString().getBytes();
				}
			}
			// The gbkCount result is added to the byte length before padding, so an EBCDIC field
			// gets that many fewer pad characters.
			EBCDICExtLength = gbkCount(tmpValue);
		}
		// 优先计算国标字符长度。
		int length = value.toString().getBytes().length + EBCDICExtLength;

		if (fieldLen > length) {
			for (int i = 0; i < (fieldLen - length); i++) {
				if ("right".equalsIgnoreCase(alignment)) {
					value.append(padChar);
				} else {
					value.insert(0, padChar);
				}
			}
		} else if (fieldLen < length) {
			throw new ETPException("Error when format the Interal8583Field!",
					"Interal8583Field.format(dataElement, isEBCDIC)",
					"the value's length of this Interal8583Field is:" + length
							+ ", beyond the max length:" + fieldLen);
		}
		return value.toString();
	}

	/**
	 * Create a new data element and set dataElement with the value of
	 * dataSource.
	 * 
	 * @param dataSource
	 * @param dataElement
	 * @return
	 * @throws ETPException
	 */
	@Override
	public DataElement unformat(Object dataSource, DataElement dataElement)
			throws ETPException {
		// A null source is reported to the monitor and yields null, not an element.
		if (dataSource == null) {
			ETPConstance
					.sendMessageToMonitor(
							"->SERVICE",
							"Interal8583Field.unformat(dataSource, dataElement):The Object needed to unformat is null!");
			return null;
		}
		if (dataElement == null) {
			dataElement = new DataElement();
			dataElement.setName(getDataName());
		}
		String sourceData = (String) dataSource;
		byte[] byteData;
		try {
			byteData = sourceData.getBytes(ETPConstance.getCharSet(false));
		} catch (Exception e) {
			try {
				byteData = sourceData.getBytes(charSet);
			} catch (Exception ee) {
				byteData = sourceData.getBytes();
			}
		}

		int beginIndex = 0;
		int endIndex = byteData.length;

		// Padding is stripped as bytes, so only a pad character that fits in one byte is matched.
		byte bytePad = (byte) padChar;
		// Right alignment pads on the right, so trailing pads are stripped; otherwise leading
		// ones. E.g. "00042" with pad '0' gives "42".
		if ("right".equalsIgnoreCase(alignment)) {
			while (beginIndex < endIndex
					&& byteData[endIndex - 1] == bytePad) {
				endIndex--;
			}
		} else {
			while (endIndex > beginIndex && byteData[beginIndex] == bytePad) {
				beginIndex++;
			}
		}

		if (beginIndex < endIndex) {
			String value = "";

			try {
				value = new String(byteData, beginIndex, endIndex - beginIndex,
						ETPConstance.getCharSet(false));
			} catch (Exception e) {
				try {
					value = new String(byteData, beginIndex, endIndex
							- beginIndex, charSet);
				} catch (Exception ee) {
					value = new String(byteData, beginIndex, endIndex
							- beginIndex);
				}
			}

			dataElement.setValue(value);
		} else {
			// A value made up only of pad bytes unformats to an empty string.
			dataElement.setValue("");
		}

		return dataElement;
	}

	/**
	 * Get Last indexOf orgnize data for 8583
	 * 
	 * @param data
	 * @param offset
	 * @param contentOff
	 * @return
	 */
	public int preUndecoration(byte[] data, int offset, int contentOff)
			throws ETPException {

		// The field is fixed-length, so its end is always offset + fieldLen, whatever the data
		// holds.
		return (offset + fieldLen);
	}

	/**
	 * Get Last indexOf orgnize data for 8583
	 * 
	 * @param data
	 * @param offset
	 * @param contentOff
	 * @return
	 */
	@Override
	public int preUndecoration(String data, int offset, int contentOff)
			throws ETPException {

		return (offset + fieldLen);
	}

	/**
	 * Undecorate the decorated data to get the real content without any header.
	 * 
	 * @param byte[]
	 *            data, the data to be undecorated, should been decorated before
	 *            using this method.
	 * @param offset
	 *            , the indexOf data to begin the undecoration operation.
	 * @param contentOff
	 *            , the indexOf data to in which the undecoration operation
	 *            should stop.
	 * @return byte[], the orginal data value.
	 */
	public byte[] undecoration(byte[] data, int offset, int contentOff) {
		byte[] tmp;
		// Exactly fieldLen bytes must remain before contentOff. Otherwise an
		// IllegalArgumentException reports how many were available.
		if ((offset + fieldLen) <= contentOff) {
			tmp = new byte[fieldLen];
			System.arraycopy(data, offset, tmp, 0, fieldLen);
			return tmp;
		} else {
			throw new IllegalArgumentException(
					"Data error: expected length is: " + fieldLen
							+ ", but was " + (contentOff - offset));
		}
	}

	/**
	 * Undecorate the decorated data to get the real content without any header.
	 * 
	 * @param String
	 *            data, the data to be undecorated, should been decorated before
	 *            using this method.
	 * @param offset
	 *            , the indexOf data to begin the undecoration operation.
	 * @param contentOff
	 *            , the indexOf data to in which the undecoration operation
	 *            should stop.
	 * @return String, the orginal data value.
	 */
	@Override
	public String undecoration(String data, int offset, int contentOff) {
		if ((offset + fieldLen) <= contentOff) {
			// In this String form, offsets count characters, not bytes.
			return data.substring(offset, offset + fieldLen);
		} else {
			throw new IllegalArgumentException(
					"Data error: expected length is: " + fieldLen
							+ ", but was " + (contentOff - offset));
		}
	}
}
