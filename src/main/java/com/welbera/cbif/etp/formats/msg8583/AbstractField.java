/*
 * Base for message fields holding the shared layout settings fieldLen, padChar and alignment. It
 * reads them from a definition node and writes them back as attributes. It also has byte helpers
 * for bitmaps and double-byte text. Defaults are a pad of '0', left alignment and length 0.
 */
package com.welbera.cbif.etp.formats.msg8583;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;

import org.w3c.dom.Node;

public abstract class AbstractField extends FormatElement {

	protected char padChar = '0';

	protected String alignment = "left";

	protected int fieldLen = 0;

	public AbstractField() {
	}

	public AbstractField(String name) throws ETPException {
		super(name);
	}

	/**
	 * Each setting is removed from params once read, so it is not handled again as a generic
	 * parameter. A fieldLen that is not an integer becomes an ETPException.
	 */
	public ETPObject instantiatedObject(Node node) throws ETPException {
		super.instantiatedObject(node);
		String tmpFieldLen = "";
		try {
			tmpFieldLen = (String) params.get("fieldLen");
			params.remove("fieldLen");
			if (!StringUtil.isNullorEmpty(tmpFieldLen)) {
				this.setFieldLen(Integer.parseInt(tmpFieldLen));
			}
		} catch (Exception e) {
			throw new ETPException("convert error",
					"AbstractField.instantiatedObject(Node)",e.getMessage());
		}

		String tmpPadChar = (String) params.get("padChar");
		params.remove("padChar");
		if (!StringUtil.isNullorEmpty(tmpPadChar)) {
			// Only the first character of padChar is used.
			this.setPadChar(tmpPadChar.charAt(0));
		}

		this.setAlignment((String) params.get("alignment"));
        params.remove("alignment");
		if (StringUtil.isNullorEmpty(this.getAlignment())) {
			this.setAlignment("left");
		}
		return this;
	}

	/**
	 * Sets the bit for the given 1-based field index in the bitmap.
	 */
	protected void setBitMap(byte[] bitmap, int fieldIdx) {
		int ind[] = { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };
		int i = (fieldIdx - 1) / 8;
		int idxByte = bitmap[i] & 0xFF;
		int aByte = ind[(fieldIdx - 1) % 8];
		idxByte |= aByte;
		bitmap[i] = (byte) idxByte;
	}

	/**
	 * A pair is a byte above 0x80 followed by a byte of at least 0x40, and both bytes are skipped.
	 * The count rises once on entering a run of pairs and once on leaving it. For the bytes 0x41
	 * 0xB0 0xA1 0x42 the result is 2.
	 */
	public int gbkCount(byte[] data) {
		int count = 0;
		int length = data.length;
		int h, l;
		boolean beginOfGBK = false;
		for (int i = 0; i < length; i++) {
			h = data[i] & 0xFF;
			l = 0;
			if (i + 1 < length)
				l = data[i + 1] & 0xFF;
			if ((h > 0x80) && (l >= 0x40)) {
				if (!beginOfGBK) {
					count++;
					beginOfGBK = true;
				}
				i++;
			} else {
				if (beginOfGBK) {
					count++;
					beginOfGBK = false;
				}
			}
		}

		// A run of pairs that reaches the end of data still gets its closing count here.
		if (beginOfGBK) {
			count++;
			beginOfGBK = false;
		}

		return count;
	}
	
	/**
	 * Only values that differ from the defaults are written, which mirrors how instantiatedObject
	 * fills in missing attributes.
	 */
	public String getExtenedAttributeStr() {
		StringBuffer tmpStr = new StringBuffer("");
		tmpStr.append(super.getExtenedAttributeStr());
		if (this.padChar != '0')
			tmpStr.append(GeneralUtil.getAttrStr("padChar",new Character(padChar)));
		if (!"left".equalsIgnoreCase(alignment))
			tmpStr.append(GeneralUtil.getAttrStr("alignment",alignment));
		if (this.fieldLen > 0)
			tmpStr.append(GeneralUtil.getAttrStr("fieldLen",new Integer(fieldLen)));
		return tmpStr.toString();
	}

	public char getPadChar() {
		return padChar;
	}

	public void setPadChar(char padChar) {
		this.padChar = padChar;
	}

	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public int getFieldLen() {
		return fieldLen;
	}

	public void setFieldLen(int fieldLen) {
		this.fieldLen = fieldLen;
	}
}
