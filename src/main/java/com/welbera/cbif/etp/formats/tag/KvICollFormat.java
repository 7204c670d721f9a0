/*
 * Writes an indexed collection as a tagged, counted list and reads it back. format emits
 * kChar+tagName+kChar, the item count padded to fieldLen, then each item formatted by the single
 * child format. unformat finds that prefix, strips the padding from the count and records it as
 * times through undecoration, then clones a template keyed collection for each record until the
 * count runs out or the text is used up. padChar, alignment, fieldLen, kChar and tagName come from
 * node attributes and must match between writing and reading for the count to round-trip.
 */
package com.welbera.cbif.etp.formats.tag;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.formats.FormatException;
import com.welbera.cbif.etp.formats.IndexedCollectionFormat;
import com.welbera.cbif.util.StringUtil;

import org.w3c.dom.Node;

public class KvICollFormat extends IndexedCollectionFormat{

	private static final long serialVersionUID = 1L;
	
	private static final String tagNameSelf = "kvICollFmt";

	private char padChar = '0';
	private String alignment = "left";
	/**
	 * Width of the count; a count with more digits than this is written in full, not cut.
	 */
	private int fieldLen = 1;
	
	//kvStr格式的特殊字符，比如[$]
	private String kChar = "";
	private String tagName = "";

	public KvICollFormat(){
		
		// The tag defaults to the element name and is replaced by a tagName attribute when one is
		// given.
		this.setTagName(tagNameSelf);
	}
	
	public KvICollFormat(String name) throws ETPException{
		super(name);
		this.setTagName(tagNameSelf);
	}
	
	public ETPObject instantiatedObject(Node node) throws ETPException{
		super.instantiatedObject(node);
		
		// Empty or absent attributes keep the defaults; a fieldLen that is not an integer fails
		// the load, and only the first character of padChar is used.
		String tmpFieldLen = getNodeAttributeValue(node, "fieldLen");
		if(!StringUtil.isNullorEmpty(tmpFieldLen)){
			try{
				this.setFieldLen(Integer.parseInt(tmpFieldLen));
			}catch(Exception e){
				throw new ETPException("parse param[fieldLen] to Integer error!", "KvICollFormat.instantiatedObject(Node)", e.getMessage());
			}
		}
		
		String tmpPadChar = getNodeAttributeValue(node, "padChar");
		if(!StringUtil.isNullorEmpty(tmpPadChar))
			setPadChar(tmpPadChar.charAt(0));
		
		String tmpAlignment = getNodeAttributeValue(node, "alignment");
		if(!StringUtil.isNullorEmpty(tmpAlignment))
			this.setAlignment(tmpAlignment);
		
		String theKChar = getNodeAttributeValue(node, "kChar");
		if(!StringUtil.isNullorEmpty(theKChar))
			this.setKChar(theKChar);
		
		String tagName = getNodeAttributeValue(node, "tagName");
		if(!StringUtil.isNullorEmpty(tagName))
			this.setTagName(tagName);
		
		return this;
		
	}
	
	/** {@inheritDoc} */
	public String format(DataElement dataElement, StringBuffer buffer)throws ETPException {
		if(buffer == null)
			buffer = new StringBuffer("");

		// A null collection or a missing child format adds nothing and returns what the buffer
		// already held.
		if(dataElement == null || this.child == null)
			return buffer.toString();
		
		if (!IndexedCollection.class.isInstance(dataElement)) {
			throw new FormatException("dataType error", 
					"IndexedCollectionFormat.format(DataElement, StringBuffer)",
					"the dataElement["+this.getDataName()+"] is not IndexedCollection!");
		}
		
		String items;
		IndexedCollection iColl = (IndexedCollection) dataElement;
		StringBuffer itemsBuffer = new StringBuffer();
		//循环输出子结点内容
		for (int i = 0; i < iColl.size(); i ++) {
			// Every item must be a KeyedCollection or the cast fails; all items share one buffer,
			// so they are written back to back with no separator.
			KeyedCollection item = (KeyedCollection) iColl.getElementAt(i);
			this.getChild().format(item, itemsBuffer);
		}
		items = itemsBuffer.toString();
		
		buffer.append(addDecoration(items, iColl));
		
		return buffer.toString();
		
	}
	
	/**{@inheritDoc}
	 */
	public int unformat(String content, int offset, DataElement dataElement) throws ETPException{
	
		if (!IndexedCollection.class.isInstance(dataElement)) {
			throw new FormatException("DataElement must be [IndexedCollection]",
			"IndexedCollectionFormat.unformat(String, int, DataElement)",
			"DataElement must be [IndexedCollection], please check it!");
		}
		
		// Empty content consumes nothing and returns offset; an offset outside the content returns
		// its length, i.e. its end.
		if (StringUtil.isNullorEmpty(content))
			return offset;
		
		if (offset < 0 || offset >= content.length())
			return content.length();
		
		IndexedCollection iColl = (IndexedCollection)dataElement;
		//kCollBak为循环的基元
		KeyedCollection kCollBak = getBakKColl(iColl);
		// kCollBak is cloned once per record below, and each clone is added to the collection that
		// getUnFormatIColl returns.
		iColl = getUnFormatIColl(iColl);

		String fmtContent = null;
		int fmtIndex = 0, fmtOff = 0;
		int fmtContentOff;
		
		// The result is the absolute index of the first prefix at or after offset; -1 means no
		// prefix, so the whole rest is item data and no count is read.
		fmtContentOff = preUndecoration(content, offset, content.length());
		
		//没有前缀装饰符
		if (fmtContentOff == -1) {
			fmtContent = content.substring(offset);
		} else {
			// Besides stripping the prefix and count, undecoration records the parsed count with
			// setTimes, which happens before getTimes is consulted below.
			fmtContent = undecoration(content, offset, content.length());
		}
		fmtOff = fmtContent.length();
		
		FormatElement childFmt = getChild();
		KeyedCollection childElement = null;
		// times -1 means no limit, so only the end of fmtContent stops the loop; a positive value
		// also stops it after that many records; 0 parses none.
		int times = getTimes(iColl);
		while (((times == -1) && fmtIndex < fmtOff) 
		|| ((times > 0) && (fmtIndex < fmtOff))) {
			
			childElement = (KeyedCollection)kCollBak.clone();
			// The clone is added before it is parsed, so it stays in the collection even if
			// parsing it throws.
			iColl.addElement(childElement);
			
			//对单元记录对格式进行解析
			fmtIndex = childFmt.unformat(fmtContent, fmtIndex, childElement);
			
			if (times != -1) 
				times--;
		}
		
		//fmtContentOff = -1代表按长度取内容
		if (fmtContentOff == -1) {
			fmtContentOff = offset + fmtIndex;
		} else {
			// With a prefix, the end is prefix position + prefix length + count width + item
			// length: "[$]list[$]" (10 characters) at 2, fieldLen 2 and 6 characters of items give
			// 2 + 10 + 2 + 6 = 20.
			fmtContentOff = fmtContentOff + getPreDecoration().length() + fieldLen + fmtIndex;
		}
		
		return fmtContentOff;
	
	}
	
	// 在data的前面加上该对象的循环次数
	public String addDecoration(String data, IndexedCollection iColl) {
		// With kChar "[$]", tagName "list", fieldLen 2, padChar '0' and left alignment, three
		// items give "[$]list[$]03" followed by the items, before the superclass decoration is
		// applied.
		StringBuffer tmpStr = new StringBuffer(getPreDecoration());
		//将当前对象的循环次数加入到返回字符串中
		tmpStr.append(getFixedLenTimes(iColl.size()));
		tmpStr.append(data);
		
		return super.addDecoration(tmpStr.toString());
	}
	
	public int preUndecoration(String data, int offset, int contentOff) throws ETPException {
		// contentOff is not used; the search runs to the end of data.
		return data.indexOf(getPreDecoration(), offset);
	}
	
	public String undecoration(String data, int offset, int contentOff) {
		String tmpData = data.substring(offset, contentOff);
		
		int index = tmpData.indexOf(getPreDecoration());
		if(index != -1){
			int beginIdx = index + getPreDecoration().length();
			// The count is exactly fieldLen characters right after the prefix, and the returned
			// data starts after them.
			setTimesNoPad(new String(tmpData.getBytes(), beginIdx, fieldLen));
			tmpData = tmpData.substring(beginIdx + fieldLen);
		}
		
		return tmpData;
	}
	
	/**
	 * 根据循环次数的长度要求，对其进行填充
	 * @param len int
	 * @return String
	 */
	private String getFixedLenTimes(int len) {
		// Left alignment pads in front and right alignment behind: count 7 with fieldLen 3 and
		// padChar '0' gives "007" or "700". Any alignment other than "right", case ignored, counts
		// as left.
		String tmpTimes = String.valueOf(len);
		StringBuffer tmpStr = new StringBuffer(tmpTimes);
		
		int length = tmpTimes.getBytes().length;
		if(fieldLen > length){
			for(int i = 0; i < (fieldLen - length); i++){
				if("right".equalsIgnoreCase(alignment))
					tmpStr.append(padChar);
				else
					tmpStr.insert(0, padChar);
			}
		}
		return tmpStr.toString();
	}

	/**
	 * 将循环次数中的填充符去掉，并记录当前循环次数
	 * @param times String
	 */
	private void setTimesNoPad(String times){
		int beginIndex = 0;
		byte[] tmpByte = times.getBytes();
		int endIndex = tmpByte.length;
		
		// Pads are compared as bytes, with padChar narrowed to a byte.
		byte bytePad = (byte)padChar;
		if("right".equalsIgnoreCase(alignment)){
			// Pads are stripped from the side they were added on: "007" left-aligned and "700"
			// right-aligned both give "7".
			while(beginIndex < endIndex && tmpByte[endIndex - 1] == bytePad)
				endIndex--;
		}
		else{
			while(endIndex > beginIndex && tmpByte[beginIndex] == bytePad)
				beginIndex++;
		}
		
		// A value made only of pads, such as "000", leaves no digits, so setTimes is not called
		// and the previous times value stays.
		if(beginIndex < endIndex){
			String tmpTimes = new String(tmpByte, beginIndex, endIndex - beginIndex);
			setTimes(tmpTimes);
		}
	}
	
	/**
	 * 返回循环次数前缀
	 * @return String
	 */
	public String getPreDecoration(){
		// With the defaults kChar "" and tagName "kvICollFmt" the prefix is just "kvICollFmt".
		return kChar+getTagName()+kChar;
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

	public String getKChar() {
		return kChar;
	}

	public void setKChar(String kChar) {
		this.kChar = kChar;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
