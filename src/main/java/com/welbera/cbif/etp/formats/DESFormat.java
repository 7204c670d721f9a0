/*
 * Stores a string field DES-encrypted and Base64-encoded, or through object serialization when
 * isSerialized is set. The key comes from the ETPKey.DESKey setting, with a fixed fallback when
 * the lookup throws or yields a null or empty value, so formatting and unformatting must see the
 * same setting. The convert setting (1 for lower case, 2 for upper case) is applied to the plain
 * text in both directions.
 */
package com.welbera.cbif.etp.formats;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.util.StringUtil;
import com.welbera.cbif.util.encode.Base64Code;
import com.welbera.cbif.util.encode.DesCode;

public class DESFormat extends StringFormat {

	private static final long serialVersionUID = 1L;

	private static final String tagNameSelf = "desFormat";

	public DESFormat() {
		super();
		setTagName(tagNameSelf);
	}

	public DESFormat(String dName) throws ETPException {
		super(dName);
		setTagName(tagNameSelf);
	}

	public Object formatDataElement(DataElement dataElement, Object outDateSourc)
			throws ETPException {
		if (dataElement == null)
			return null;

		String temp = (String) dataElement.getValue();
		// 判断是否序列化，若序例化，则使用对象序列化.
		if (this.isSerialized()) {
			return writeObjectValue(outDateSourc, temp);
		} else {
			// In text mode a null value becomes an empty string and is not encrypted.
			if (temp == null) {
				return "";
			}

			// 判断转换的大小写
			if (getConvert() == 1) {
				temp = temp.toLowerCase();
			} else if (getConvert() == 2) {
				temp = temp.toUpperCase();
			}
			// 开始进行处理.
			String key = null;
			try {
				key = (String) ETPConfigs.getETPConfigs().getSettings()
						.getValueAt("ETPKey.DESKey");
			} catch (Exception e) {
				key = "changeme";
			}
			if (StringUtil.isNullorEmpty(key)) {
				key = "changeme";
			}
			
			DesCode des = new DesCode();
			// Both the plain text and the encoded result go through the platform default charset,
			// so the reading side must use the same one.
			byte[] encryptBuf = des.encrypt(key, temp.getBytes());
			encryptBuf = Base64Code.encode(encryptBuf);
			return new String(encryptBuf);
		}
	}

	@Override
	public DataElement unFormatDataElement(Object obj,
			DataElement dataElement) throws ETPException {
		if (dataElement == null) {
			return dataElement;
		}
		if (obj == null) {
			return dataElement;
		}
		// 先判断是否序列化，若序例化，则使用对象序列化.
		if (this.isSerialized()) {
			dataElement.setValue(readObjectValue(obj));
		} else {
			String temp = (String) obj;
			String key = null;
			try {
				key = (String) ETPConfigs.getETPConfigs().getSettings()
						.getValueAt("ETPKey.DESKey");
			} catch (Exception e) {
				key = "changeme";
			}
			if (StringUtil.isNullorEmpty(key)) {
				key = "changeme";
			}


			DesCode des = new DesCode();
			// Reverses formatting: Base64 decoding comes first, then decryption, then the text is
			// rebuilt with the default charset.
			byte[] btyTemp = Base64Code.decode(temp.getBytes());
			byte[] decryptBuf = des.decrypt(key, btyTemp);
			temp = new String(decryptBuf);
			// 判断转换的大小写
			if (getConvert() == 1) {
				temp = temp.toLowerCase();
			} else if (getConvert() == 2) {
				temp = temp.toUpperCase();
			}
			
			dataElement.setValue(temp);
		}
		return dataElement;
	}	
}
