/*
 * Converts one 8583 field between a data element and bytes. format builds the field text from the
 * value, or from the outputs of the referenced composite format's sub-fields. It encodes that
 * text, checks it against the maximum length, adds a decimal length prefix or padding, and sets
 * the field's bit. unformat tests the field's bit in the message's own bitmap and reads the prefix
 * or the fixed length from the given offset. It then stores the value in the context and returns
 * the next field's offset, so callers must chain offsets through the fields in message order.
 */
package com.welbera.cbif.etp.formats.msg8583;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.formats.KeyedCollectionFormat;
import com.welbera.cbif.util.GeneralUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * VISA 8583报文中的一个域。定长域（fieldLenDigits为0）按padChar/alignment填充到域长，
 * 变长域前加fieldLenDigits位十进制长度。refCompFmt引用一个由iso8583CompField组成的kCollFmt时，
 * 域值由这些子域依次拼成，数据取自同名的KeyedCollection。isEBCDIC为true时按EBCDIC编码。
 */
public class VISA8583Field extends ISO8583Field {

	private static final long serialVersionUID = 1L;

	private static final String tagNameSelf = "visa8583Field";

	/** 各域的最大长度，下标为域号（1、65为位图） */
	public static int[] fieldLength = {
		/*   0 */ 0, 8, 19, 6, 12, 12, 12, 10, 8, 8, 8, 6, 6, 4, 4, 4,
		/*  16 */ 4, 4, 4, 3, 3, 3, 3, 3, 3, 2, 2, 1, 9, 9, 9, 9,
		/*  32 */ 11, 11, 28, 37, 104, 12, 6, 2, 3, 8, 15, 40, 25, 76, 999, 999,
		/*  48 */ 999, 3, 3, 3, 8, 16, 120, 999, 999, 999, 999, 999, 999, 999, 999, 999,
		/*  64 */ 8, 8, 1, 2, 3, 3, 3, 4, 4, 6, 10, 10, 10, 10, 10, 10,
		/*  80 */ 10, 10, 12, 12, 12, 12, 16, 16, 16, 16, 42, 1, 2, 5, 7, 42,
		/*  96 */ 8, 17, 25, 11, 11, 17, 28, 28, 100, 999, 999, 999, 999, 999, 999, 999,
		/* 112 */ 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999,
		/* 128 */ 8, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999,
		/* 144 */ 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999,
		/* 160 */ 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999,
		/* 176 */ 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999, 999,
		/* 192 */ 999 };

	/** 各域长度前缀的位数：0定长，2为LLVAR，3为LLLVAR */
	public static int[] fieldLenDigits = {
		/*   0 */ 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		/*  16 */ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		/*  32 */ 2, 2, 2, 2, 3, 0, 0, 0, 0, 0, 0, 0, 2, 2, 3, 3,
		/*  48 */ 3, 0, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
		/*  64 */ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		/*  80 */ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		/*  96 */ 0, 0, 0, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3,
		/* 112 */ 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
		/* 128 */ 0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
		/* 144 */ 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
		/* 160 */ 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
		/* 176 */ 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
		/* 192 */ 3 };

	/** 复合域格式名 */
	private String refCompFmtName;

	/** 是否EBCDIC编码 */
	private boolean isEBCDIC = false;

	public VISA8583Field() {
		setTagName(tagNameSelf);
	}

	public ETPObject instantiatedObject(Node node) throws ETPException {
		super.instantiatedObject(node);
		refCompFmtName = (String) params.remove("refCompFmt");
		// Only the text "true", in any letter case, enables EBCDIC; an absent attribute means
		// false.
		isEBCDIC = "true".equalsIgnoreCase((String) params.remove("isEBCDIC"));
		return this;
	}

	/**
	 * 格式化本域并在bitmap中置位，返回本域的字节（含变长域的长度前缀）
	 */
	public byte[] format(DataElement field, byte[] bitmap) throws ETPException {
		StringBuffer value = new StringBuffer();
		// For a composite field the element must be a KeyedCollection holding one element per
		// sub-field data name; each sub-field formats with a null output source.
		if (refCompFmtName != null) {
			for (FormatElement comp : getCompFields()) {
				DataElement sub = ((KeyedCollection) field).getElementAt(comp.getDataName());
				value.append(((ISO8583CompField) comp).format(sub, (Object) null));
			}
		} else if (field.getValue() != null) {
			value.append(field.getValue().toString());
		}
		byte[] body = encode(value.toString());
		int maxLen = getMaxLen();
		// The check counts encoded bytes, so fewer characters fit under a multi-byte charset.
		if (body.length > maxLen) {
			throw new Msg8583FormatException("field[" + fieldIdx + "] too long", "VISA8583Field.format(DataElement, byte[])",
					"the length[" + body.length + "] of field[" + getDataName() + "] is beyond the max length[" + maxLen + "]");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int digits = fieldLenDigits[fieldIdx];
		if (digits > 0) {
			// Example: three prefix digits and a 45-byte body write "045" and then the body.
			out.write(encode(String.format("%0" + digits + "d", body.length)), 0, digits);
			out.write(body, 0, body.length);
		} else {
			// Only the first encoded byte of padChar is used as the filler.
			byte pad = encode(String.valueOf(padChar))[0];
			// With "right" the body comes first and the padding follows; otherwise the padding
			// goes in front, e.g. maxLen 6, body "42" and pad '0' give "000042".
			boolean right = "right".equalsIgnoreCase(alignment);
			if (right) {
				out.write(body, 0, body.length);
			}
			for (int i = body.length; i < maxLen; i++) {
				out.write(pad);
			}
			if (!right) {
				out.write(body, 0, body.length);
			}
		}
		// The bit is set only after the length check passes, so a rejected field leaves the bitmap
		// unchanged.
		setBitMap(bitmap, fieldIdx);
		return out.toByteArray();
	}

	/**
	 * 若报文位图中本域的位已置，从offset读出本域存入context，返回下一域的偏移；否则原样返回offset
	 */
	public int unformat(byte[] content, Context ctx, int offset) throws ETPException {
		// The bitmap is read from the start of content: 8 bytes, or 16 when the first byte's top
		// bit is set, or 24 when the ninth byte's top bit is also set.
		int bitmapLen = 8;
		if ((content[0] & 0x80) != 0) {
			bitmapLen = (content[8] & 0x80) != 0 ? 24 : 16;
		}
		int byteIdx = (fieldIdx - 1) / 8;
		// Example: fieldIdx 10 checks byte 1 with mask 0x40; an absent field consumes nothing, and
		// offset is returned unchanged.
		if (byteIdx >= bitmapLen || (content[byteIdx] & (0x80 >> ((fieldIdx - 1) % 8))) == 0) {
			return offset;
		}
		int len = getMaxLen();
		int digits = fieldLenDigits[fieldIdx];
		try {
			// A variable field's length is its decimal prefix, e.g. "012" with three digits means
			// 12 value bytes follow.
			if (digits > 0) {
				len = Integer.parseInt(decode(content, offset, digits));
				offset += digits;
			}
			if (offset + len > content.length) {
				throw new IllegalArgumentException("expected " + len + " bytes at " + offset + ", but the message has " + content.length);
			}
		} catch (RuntimeException e) {
			throw new Msg8583FormatException("field[" + fieldIdx + "] missing or broken", "VISA8583Field.unformat(byte[], Context, int)", e.getMessage());
		}
		String value = decode(content, offset, len);
		if (refCompFmtName != null) {
			KeyedCollection kColl = (KeyedCollection) getDataElement(ctx, true);
			int pos = offset;
			for (FormatElement comp : getCompFields()) {
				// Each sub-field finds its own end within the field's bytes, and the next
				// sub-field starts there.
				int end = comp.preUndecoration(content, pos, offset + len);
				byte[] sub = comp.undecoration(content, pos, offset + len);
				comp.unformat(decode(sub, 0, sub.length), comp.getDataElement(kColl, true));
				pos = end;
			}
		} else {
			// Fixed-length values have their padding stripped; variable-length values are stored
			// as read.
			getDataElement(ctx, true).setValue(digits == 0 ? stripPad(value) : value);
		}
		return offset + len;
	}

	private ArrayList<FormatElement> getCompFields() throws ETPException {
		// The composite format is looked up by name through the object factory on every call.
		return ((KeyedCollectionFormat) ETPObjectFactory.getETPObjectFactory().getFormatElement(refCompFmtName)).getChildren();
	}

	private int getMaxLen() {
		return fieldLen > 0 ? fieldLen : fieldLength[fieldIdx];
	}

	/**
	 * Strips trailing pad characters for "right" alignment and leading ones otherwise, the side
	 * that format pads; "000042" with pad '0' gives "42", and a value made only of padding gives
	 * "".
	 */
	private String stripPad(String value) {
		int begin = 0, end = value.length();
		if ("right".equalsIgnoreCase(alignment)) {
			while (end > begin && value.charAt(end - 1) == padChar) {
				end--;
			}
		} else {
			while (begin < end && value.charAt(begin) == padChar) {
				begin++;
			}
		}
		return value.substring(begin, end);
	}

	private byte[] encode(String value) throws ETPException {
		try {
			// EBCDIC text is encoded as GBK first and then converted; otherwise the format's
			// charset is used.
			return isEBCDIC ? EBCDIC2GBKConvertor.GBK2EBCDIC(value.getBytes("GBK")) : value.getBytes(getCharSet());
		} catch (UnsupportedEncodingException e) {
			throw new Msg8583FormatException("encode error", "VISA8583Field.encode(String)", e.getMessage());
		}
	}

	private String decode(byte[] content, int offset, int len) throws ETPException {
		try {
			if (isEBCDIC) {
				byte[] tmp = new byte[len];
				System.arraycopy(content, offset, tmp, 0, len);
				return new String(EBCDIC2GBKConvertor.EBCDIC2GBK(tmp), "GBK");
			}
			return new String(content, offset, len, getCharSet());
		} catch (UnsupportedEncodingException e) {
			throw new Msg8583FormatException("decode error", "VISA8583Field.decode(byte[], int, int)", e.getMessage());
		}
	}

	public String getExtenedAttributeStr() {
		StringBuffer tmpStr = new StringBuffer(super.getExtenedAttributeStr());
		tmpStr.append(GeneralUtil.getAttrStr("refCompFmt", refCompFmtName));
		if (isEBCDIC) {
			tmpStr.append(GeneralUtil.getAttrStr("isEBCDIC", "true"));
		}
		return tmpStr.toString();
	}

	public String getRefCompFmtName() {
		return refCompFmtName;
	}
}
