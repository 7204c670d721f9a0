/*
 * Fixed-length field: pads a value to fieldLen with padChar, rejects longer values, and strips the
 * padding again on parsing. instantiatedObject reads padChar, alignment, fieldLen and codingFlag
 * from the node params and removes those keys. Lengths are counted in bytes of getCharSet, or of
 * the platform default when no charset is set. The string path is formatDataElement,
 * unFormatDataElement and undecoration(String). The byte path is format, unformat and
 * undecoration(byte[]). Both paths share the same settings. codingFlag 1 switches the byte path to
 * BCD through ASCIIBCDConvertor.
 */
package com.welbera.cbif.etp.formats.fixedLen;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;
import com.welbera.cbif.etp.formats.FieldFormat;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;
import com.welbera.cbif.util.convert.ASCIIBCDConvertor;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.w3c.dom.Node;

/**
 * @desc 		定长字段格式，按固定长度填充或截取数据
 * @file		FixedLengthField.java
 */
public  class FixedLengthField extends FieldFormat {

	private static final long serialVersionUID = 1L;
	private static final String tagNameSelf = "fixedLengthField";

  	/**
	 * 填充字符，默认为0
	 */
	private char padChar = '0';
    /**
	 * 代表dataElement位于固定长度left还是right
	 */
	private String alignment = "left";						
	
	/**
	 * 固定长度
	 */
	private int fieldLen=0;
	
	/**
	 * 0 means plain charset bytes and 1 means BCD. For any other value, format pads but copies
	 * nothing into content, and unformat leaves the element's value unset.
	 */
	private int codingFlag=0;
	
  	/**
	 * 缺省构造函数
	 */
	public FixedLengthField() {
		super();
		setTagName(tagNameSelf);
	}
	/**
	 * 节点名字构造函数
	 * @param eleName 节点名字
	 * @throws ETPException
	 */
	public FixedLengthField(String eleName) throws ETPException{
		super(eleName);
		setTagName(tagNameSelf);
	}

  	/**
  	 * 初始化
  	 */
	public ETPObject instantiatedObject(Node node) throws ETPException{
		super.instantiatedObject(node);
		//初始化填充字符串
		String tmpPadChar = StringUtil.escapeChars((String)params.get("padChar"));
		if (tmpPadChar!=null && !"".equals(tmpPadChar)){
			setPadChar(tmpPadChar.charAt(0));
		}
		// Removing each handled key keeps it out of the params that the parent still holds.
		params.remove("padChar");
		//初始化对其方式
		String tmpAlignment = (String)params.get("alignment");
		if (!StringUtil.isNullorEmpty(tmpAlignment)){
			setAlignment(tmpAlignment);
		}
		params.remove("alignment");
		//初始化字段长度
		String tmpFieldLen = (String)params.get("fieldLen");
		if (!StringUtil.isNullorEmpty(tmpFieldLen)){
			try {
				// A value such as "12a" fails the configuration load with an ETPException that
				// names this field.
				setFieldLen(Integer.parseInt(tmpFieldLen));
			}catch (Exception e){
				throw new ETPException(
						"parse String["+tmpFieldLen+"] to Integer error at FixedLengthField["+this.getName()+"]"
						,"FixedLengthField.instantiatedObject(Node)"
						,e.getMessage());
			}
		}
		params.remove("fieldLen");
		
		//初始化编码标志
		String tmpCodingFlag = (String)params.get("codingFlag");
		if (!StringUtil.isNullorEmpty(tmpCodingFlag)){
			try {
				setCodingFlag(Integer.parseInt(tmpCodingFlag));
			}catch (Exception e){
				throw new ETPException(
						"parse String["+tmpCodingFlag+"] to Integer error at FixedLengthField["+this.getName()+"]"
						,"FixedLengthField.instantiatedObject(Node)"
						,e.getMessage());
			}
		}
		params.remove("codingFlag");
		return this;
	}

	/**
	 * 通过指定的dataElement,将数据按照设置方式格式化
	 * @param dataElement dataElement
	 * @param srcStr 源数据的StringBuffer对象
	 * @return String 返回格式化后的dataElement的字符串值。
	 * @throws ETPException 当格式化失败时抛出该异常
	 */
	public String formatDataElement(
		DataElement dataElement, StringBuffer srcStr) throws ETPException {

		// The cast below requires the value to be a String or null.
		Object dataValue = dataElement.getValue();
		StringBuffer value = new StringBuffer();
 		int length=0;

		if (dataValue == null) {
 			value.append("");
 		} else {
 			value.append((String)dataValue);
 		}     	
		//长度按照字节流计算
		length=getCharSetBytes(value.toString()).length;
		if (fieldLen > length) {
 			for (int i = 0; i < fieldLen - length; i++) {
 				if ("right".equalsIgnoreCase(alignment)) {
					value.append(padChar);
				}else{
					value.insert(0,padChar);
				}
			}	 			
 		} else if (fieldLen < length) {
 			throw new ETPException("Error when format the FixedLengthField!",
 					"FixedLengthField.format(dataElement, outDataSource)",
 					"dataElement[" + dataElement.getName() + "]" + "'s length[" +
 					length + "]" + " is beyond of the fixedfieldLen[" + fieldLen + "]");
 		}
		return value.toString();
	}
	
	/**
	 * 通过指定的dataElement,将数据按照设置方式格式化
	 * @param dataElement dataElement
	 * @param content 格式化结果写入的字节数组
	 * @param offset content 中的偏移地址
	 * @return int 返回偏移地址。
	 * @throws ETPException 当格式化失败时抛出该异常
	 */
	public int format(DataElement dataElement, byte[] content, int offset)
			throws ETPException {
		//需要对传过来的值进行检查，不能超出设置长度。
		StringBuffer value = new StringBuffer();
		
		Object tmpValue = dataElement.getValue();
		
		if (tmpValue == null) {
 			value.append("");
 		} else {
 			value.append(tmpValue.toString());
 		}		
 		
		// BCD packs two digits per byte, so the value is measured against 2*fieldLen digits. With
		// fieldLen 3, "123" is padded to "000123" and packed into 3 bytes.
		int tmpLength = this.fieldLen;
		if(1 == this.codingFlag){
			tmpLength = this.fieldLen*2; 
		}
		
		int byteLength = getCharSetBytes(value.toString()).length;
 		if (tmpLength > byteLength) {
 			if(1 == this.codingFlag){
 				for (int i = 0; i < tmpLength - byteLength; i++) {
 					// BCD padding is always '0' at the front, whatever alignment and padChar are.
 					value.insert(0, "0");
 				}
 			}else{
 				for (int i = 0; i < tmpLength - byteLength; i++) {
 					if ("right".equalsIgnoreCase(alignment)) {
 						value.append(padChar);
 					}else{
 						value.insert(0,padChar);
 					}
 				}
 			}
 			
 		} else if (tmpLength < byteLength ) {
 			throw new ETPException("Error when format the FixedLengthField!",
 					"FixedLengthField.format(dataElement, content, offset)",
 					"dataElement[" + dataElement.getName() + "]" + "'s length[" +
 					byteLength + "]" + " is beyond of the fixedfieldLen[" + fieldLen + "]");
 		}
 		if(this.codingFlag == 0){
 			byte[] tmp = getCharSetBytes(value.toString());
			// Exactly fieldLen bytes are copied, so content must have room from offset to
			// offset+fieldLen.
			System.arraycopy(tmp, 0, content, offset, fieldLen);
 		}else if(1 == this.codingFlag){
 			byte[] tmp = ASCIIBCDConvertor.ASCII2BCD(value.toString());
			System.arraycopy(tmp, 0, content, offset, fieldLen);
 		}
		
		    		
		// Returns the next free offset, so the caller can place the following field there.
		return offset+fieldLen;
	}

	/**
	 * The whole source string is taken as the field, with no length check. It is encoded and then
	 * decoded by setDataValue with getCharSet().
	 */
	public DataElement unFormatDataElement(Object dataSource, DataElement dataElement)
			throws ETPException{
		if(dataElement==null){
			// When no element is passed, a new one is named after getDataName.
			dataElement = new DataElement();
			dataElement.setName(getDataName());
		}
		String sourceData=(String)dataSource;
		// The whole source string is encoded and then handed to setDataValue, which strips the
		// padding and decodes it.
		byte[] byteData = getCharSetBytes(sourceData);
		setDataValue(byteData, dataElement);
		return dataElement;
	}

	public int unformat(byte[] content, int offset, DataElement dataElement)
			throws ETPException {
		if(dataElement==null){
			dataElement = new DataElement();
			dataElement.setName(getDataName());
		}
		byte[] byteValue = new byte[this.fieldLen];
		// Reads fieldLen bytes at offset, so content must hold at least offset+fieldLen bytes.
		System.arraycopy(content, offset, byteValue, 0, this.fieldLen);
		
		if(this.codingFlag == 0){
			setDataValue(byteValue, dataElement);
		}else if(1 == this.codingFlag){
			// The BCD path keeps leading zeros, because no padding is stripped here.
			dataElement.setValue(ASCIIBCDConvertor.bcdToAscii(byteValue));
		}
		
		return offset+fieldLen;
	}
	
	private void setDataValue(byte[] byteValue, DataElement dataElement)
			throws ETPTypeDataException{
		int beginIndex=0;
		int endIndex=byteValue.length;
		// Example with pad '0': right-aligned "AB00" ends at index 2 and gives "AB", and
		// left-aligned "00AB" gives "AB". A field of only pad bytes gives "". A value whose own
		// edge bytes equal the pad is trimmed too, so right-aligned "100" gives "1".
		byte bytePad=(byte)padChar;
		//去掉填充字符：右对齐方式填充在尾部，否则填充在头部
		if ("right".equalsIgnoreCase(alignment)) {
			while(beginIndex<endIndex && byteValue[endIndex-1]==bytePad){
				endIndex--;
			}
		}else{
			while(endIndex>beginIndex &&byteValue[beginIndex]==bytePad){
				beginIndex++;
			}
		}
		
		if (beginIndex < endIndex) {
			String value = "";
			try {
				value = new String(byteValue, beginIndex, endIndex - beginIndex, getCharSet());
			} catch (Exception e) {
				// If decoding with the charset fails, the platform default is used instead.
				value = new String(byteValue, beginIndex, endIndex - beginIndex);
			}
			dataElement.setValue(value);
		} else {
			dataElement.setValue("");
		}
	}

	/**
	 * Bytes of value in getCharSet(), or in the platform default when no charset is set.
	 */
	protected byte[] getCharSetBytes(String value) {
		// FixedLenFormat overrides getCharSet, so there this never takes the platform-default
		// branch.
		return StringUtil.isNullorEmpty(getCharSet()) ? value.getBytes() : value.getBytes(Charset.forName(getCharSet()));
	}

	public int preUndecoration(byte[] data, int offset, int contentOff) throws ETPException{
		// Both overloads advance by fieldLen without looking at the data.
		return offset+fieldLen;
	}

	/* (non-Javadoc)
	 * @see com.welbera.cbif.etp.base.Format#preUndecoration(java.lang.String, int, int)
	 */
	public int preUndecoration(String data, int offset, int contentOff) throws ETPException {
		return offset+fieldLen;
	}
	
	public byte[] undecoration(byte[] data, int offset, int contentOff){
		// contentOff marks the end of the available bytes, and the field must fit before it.
		if (offset + fieldLen<=contentOff){
			byte[] tmp = new byte[this.fieldLen];
			System.arraycopy(data, offset, tmp, 0, this.fieldLen);
			return tmp;
		}
		throw new IllegalArgumentException(
				"Data error: expected length is: "+fieldLen
				+", but was "+(contentOff-offset));
	}

	/* (non-Javadoc)
	 * @see com.welbera.cbif.etp.formats.FieldFormat#undecoration(java.lang.String, int, int)
	 */
	public String undecoration(String data, int offset, int contentOff){
		if (offset + fieldLen<=contentOff){
			byte[] tmp = new byte[this.fieldLen];
			// Offsets count bytes of data in getCharSet(), not chars.
			System.arraycopy(getCharSetBytes(data), offset, tmp, 0, this.fieldLen);
			// With no charset, decoding uses the platform default, matching getCharSetBytes.
			if (StringUtil.isNullorEmpty(getCharSet())){
				return new String(tmp);
			}else{
				try {
					return new String(tmp, getCharSet());
				} catch (UnsupportedEncodingException e) {
					ETPConstance.sendMessageToMonitor(e);
				}
			}
		}
		// Also reached when decoding with the configured charset fails.
		throw new IllegalArgumentException(
				"Data error: expected length is: "+fieldLen
				+", but was "+(contentOff-offset));
	}
	
	/* (non-Javadoc)
	 * @see com.welbera.cbif.etp.formats.FieldFormat#getExtenedAttributeStr()
	 */
	public String getExtenedAttributeStr(){
		StringBuffer tmpStr = new StringBuffer("");
		tmpStr.append(super.getExtenedAttributeStr());
		// Only settings that differ from their defaults are written: alignment other than "left",
		// padChar other than '0', a positive fieldLen, and a nonzero codingFlag.
		if (!"left".equalsIgnoreCase(this.alignment)){
			tmpStr.append(GeneralUtil.getAttrStr("alignment",this.alignment));
		}
		if ('0' !=this.padChar){
			tmpStr.append(GeneralUtil.getAttrStr("padChar",this.padChar));
		}
		if (this.fieldLen>0){
			tmpStr.append(GeneralUtil.getAttrStr("fieldLen",this.fieldLen));
		}
		if (this.codingFlag!=0){
			tmpStr.append(GeneralUtil.getAttrStr("codingFlag",this.codingFlag));
		}
		
		return tmpStr.toString();
	}


	/**
	 * @return the alignment
	 */
	public String getAlignment() {
		return alignment;
	}

	/**
	 * @param alignment the alignment to set
	 */
	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	/**
	 * @return the fieldLen
	 */
	public int getFieldLen() {
		return fieldLen;
	}

	/**
	 * @param fieldLen the fieldLen to set
	 */
	public void setFieldLen(int fieldLen) {
		this.fieldLen = fieldLen;
	}

	/**
	 * @return the padChar
	 */
	public char getPadChar() {
		return padChar;
	}

	/**
	 * @param padChar the padChar to set
	 */
	public void setPadChar(char padChar) {
		this.padChar = padChar;
	}

	/**
	 * @return the codingFlag
	 */
	public int getCodingFlag() {
		return codingFlag;
	}

	/**
	 * @param codingFlag the codingFlag to set
	 */
	public void setCodingFlag(int codingFlag) {
		this.codingFlag = codingFlag;
	}
	
}
