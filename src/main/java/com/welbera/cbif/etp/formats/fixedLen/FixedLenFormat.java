/*
 * Fixed-length field rendered to a string through the byte-level format of FixedLengthField, using
 * GB18030 when no charset is configured. formatDataElement fills a buffer of exactly fieldLen
 * bytes and decodes it with getCharSet. undecoration slices fieldLen bytes out of the encoded
 * input. Because getCharSet is overridden, the parent's getCharSetBytes also encodes with the
 * GB18030 default.
 */
package com.welbera.cbif.etp.formats.fixedLen;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Node;

/**
 * @desc 		定长字段格式，字符集缺省为GB18030
 * @file		FixedLenFormat.java
 */
public  class FixedLenFormat extends FixedLengthField{
		
	private static final long serialVersionUID = -5136280264561173595L;
	private static final String tagNameSelf = "fixedLenFormat";
	/**
	 * 缺省构造函数
	 */
	public FixedLenFormat(){
		super();
		setTagName(tagNameSelf);
	}
	
	/**
	 * @param tagName 格式元素的名字
	 * @throws ETPException
	 */	
	public FixedLenFormat(String tagName) throws ETPException{
		super(tagName);
		setTagName(tagNameSelf);
	}
	
	/* (non-Javadoc)
	 * @see com.welbera.cbif.etp.formats.fixedLen.FixedLengthField#formatDataElement(com.welbera.cbif.etp.base.DataElement, java.lang.StringBuffer)
	 */
	public String formatDataElement(DataElement dataElement,StringBuffer srcStr) 
		throws ETPException {
		if(srcStr==null)
		{
			srcStr=new StringBuffer("");
		}
		// The buffer is sized to fieldLen bytes. format copies fieldLen bytes into it and throws
		// when the value is longer.
		byte[] content=new byte[getFieldLen()];
		int pos = super.format(dataElement,content, 0);
		//判断是否格式化成功
		if (pos>-1)
		{
			try {
				// The decoded field is appended to srcStr, and the whole buffer is returned, so
				// any earlier content of srcStr is part of the result.
				srcStr.append(new String(content, getCharSet()));
			} catch (UnsupportedEncodingException e) {
				// An unsupported charset is reported to the monitor, and nothing is appended for
				// this field.
				ETPConstance.sendMessageToMonitor(e);
			}
		}
		
		return srcStr.toString();
	}
	/**
	 * 获得Node的属性值
	 * @param aNode Node
	 * @param attrName 属性名称
	 * @return 属性值
	 */
	
	protected String getNodeAttributeValue(Node aNode,String attrName){
		try {
			// Missing attributes or a missing attribute both give null instead of an exception.
			return aNode.getAttributes().getNamedItem(attrName).getNodeValue();
		} catch (Exception e) {
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.welbera.cbif.etp.formats.fixedLen.FixedLengthField#undecoration(java.lang.String, int, int)
	 */
	public String undecoration(String data, int offset, int contentOff){
		// Offsets count bytes of data in the charset encoding. With fieldLen 4, offset 2 and
		// contentOff 6, bytes 2 to 5 are taken. With contentOff 5 the check fails and the message
		// reports "expected length is: 4, but was 3".
		if (offset + getFieldLen()<=contentOff){
			byte[] temp = new byte[getFieldLen()];
			// offset and contentOff are byte positions in the getCharSet() encoding of data.
			System.arraycopy(getCharSetBytes(data), offset, temp, 0, getFieldLen());
			try {
				return new String(temp, getCharSet());
			} catch (UnsupportedEncodingException e) {
				ETPConstance.sendMessageToMonitor(e);
			}
		}
		// Also reached after a decoding failure has been sent to the monitor.
		throw new IllegalArgumentException(
				"Data error: expected length is: "+getFieldLen()
				+", but was "+(contentOff-offset));
	}

	@Override
	public String getCharSet(){
		String charSet = super.getCharSet();
		// A charset made only of whitespace also falls back to GB18030.
		if (charSet == null || "".equals(charSet.trim())){
			charSet="GB18030";
		}
		return charSet;
	}
	
	
}
