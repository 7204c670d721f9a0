/*
 * Formats and parses an IndexedCollection by applying one child FormatElement to every entry in
 * turn, with this element's decorators forwarded to that child. Formatting writes each entry
 * through the child into a string, a byte array or an object stream, and only the string form is
 * wrapped in this element's own decoration. Parsing walks the input from an offset and uses
 * decorators to find where entries or the whole list end. It honours times as an entry limit and
 * isAppend to keep or replace existing entries. The object-stream form stores an entry count first
 * so unformatObjectSerial knows how many entries to read.
 */
package com.welbera.cbif.etp.formats;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;

import java.io.ObjectOutput;

import org.w3c.dom.Node;

/**
 * <h1>IndexedCollectionFormat</h1>
 *
 * 处理数组类型的格式化解析
 */
public class IndexedCollectionFormat extends FormatElement {
	private static final long serialVersionUID = 1L;
	/**
	 * xml中节点名定义
	 */
	private static final String tagNameSelf = "iCollFmt";
	
	/**
	 * 次数，表示几个同名的元素可以顺序循环处理
	 * 默认为-1，表示无限制
	 */
	private int times = -1;
	
	/**
	 * 是否允许顺序存储与循环，
	 * 默认false，会覆盖之前的记录
	 * 如为true，会将解析出来的数据追加在结果集后面
	 *  与“times”配合使用
	 */
	private boolean isAppend = false;

	/**
	 * 构造函数
	 */
	public IndexedCollectionFormat(){
		setTagName(tagNameSelf);
	}
	
	/**
	 * 构造函数
	 * @param name
	 * @throws ETPException 
	 */
	public IndexedCollectionFormat(String name) throws ETPException{
		super(name);
		setTagName(tagNameSelf);
	}
	
	public void addElement(ETPObject element) throws ETPException{
		// Decorators are attached to the child format, so the child must be added before any
		// decorator; a decorator arriving first is rejected.
		if ( FormatDecorator.class.isInstance(element) && child == null){
			throw new ETPException("addElement error", 
					"IndexedCollectionFormat.addElement(...)",
					"the IndexedCollectionFormatElement[" + getName() + "]" +
					" has no child FormatElement, and can't add the delim[" + element.getName() + "]" +
					" to the child FormatElement");
		}
		else if (FormatDecorator.class.isInstance(element) && child != null){
			// A NullCheckDecorator is not stored as a decorator; it only switches on null checking
			// in the child.
			if (NullCheckDecorator.class.isInstance(element)){
				child.setNullCheck(true);
				return;
			}
			
			child.addDecorator((FormatDecorator)element);
		}
		else if (FormatElement.class.isInstance(element)){
			// Each FormatElement replaces the current child, so the last one added wins; other
			// kinds of ETPObject are ignored.
			child = (FormatElement)element;
		}
			
		
	}
	
	public ETPObject instantiatedObject(Node node) throws ETPException{
		super.instantiatedObject(node);
		
		String tmpIsAppend = "isAppend";
		// Append mode is on only for the exact lowercase text true.
		this.setAppend("true".equals((String)params.get(tmpIsAppend)));
		params.remove(tmpIsAppend);
		
		String tmpTimes = (String)params.get("times");
		params.remove("times");
		// A missing or empty times attribute becomes *, which setTimes turns into -1, meaning no
		// limit.
		if (StringUtil.isNullorEmpty(tmpTimes))
			tmpTimes = "*";
		this.setTimes(tmpTimes);
		
		return this;
	}

	public Object format(DataElement dataElement, ObjectOutput objectOutputStream) throws ETPException{
		if ( dataElement == null || child == null )
			return objectOutputStream;
		
		IndexedCollection iColl = (IndexedCollection)dataElement;
		KeyedCollection childKColl = null;
		
		// 先写出元素个数，再逐个写出元素
		writeObjectValue(objectOutputStream, String.valueOf(iColl.size()));
		for(int i = 0;i < iColl.size();i++){
			// Entries are cast to KeyedCollection and written by the child to the same stream, in
			// list order, right after the count, which is the order unformatObjectSerial reads
			// them back in.
			childKColl = (KeyedCollection)iColl.getElementAt(i);
			child.format(childKColl, objectOutputStream);
		}

		return objectOutputStream;
	}

	public byte[] format(DataElement dataElement, byte[] content) throws ETPException {
		if ( dataElement == null || child == null )
			return content;
		
		if (!IndexedCollection.class.isInstance(dataElement)){
			throw new FormatException("dataType error",
					"IndexedCollectionFormat.format(DataElement, byte[])",
					"the dataElement[" + getDataName() + "] is not IndexedCollection!");
		}
		
		IndexedCollection iColl = (IndexedCollection)dataElement;
		KeyedCollection childKColl = null;
		
		// Each child call receives the array built so far and returns the extended one; unlike the
		// StringBuffer form, no decoration of this element is added here.
		for(int i = 0;i < iColl.size();i++){
			childKColl = (KeyedCollection)iColl.getElementAt(i);
			content = this.getChild().format(childKColl, content);
		}
		
		return content;
	
	}
	
	public String format(DataElement dataElement, StringBuffer content) throws ETPException{
		if (content == null)
			content = new StringBuffer("");
		
		if ( dataElement == null || child == null )
			return content.toString();
		
		if (!IndexedCollection.class.isInstance(dataElement)){
			throw new FormatException("dataType error",
					"IndexedCollectionFormat.format(DataElement, StringBuffer)",
					"the dataElement[" + getDataName() + "] is not IndexedCollection!");
		}
		
		IndexedCollection iColl = (IndexedCollection)dataElement;
		KeyedCollection childKColl = null;
		// Entries are collected in a separate buffer so that addDecoration wraps the whole list
		// body once before it is appended to the caller's content.
		StringBuffer tmpContent = new StringBuffer();
		
		for(int i = 0;i < iColl.size();i++){
			childKColl = (KeyedCollection)iColl.getElementAt(i);
			this.getChild().format(childKColl, tmpContent);
		}
		
		String data = tmpContent.toString();
		
		content.append(addDecoration(data));
		
		// The return value is the caller's entire buffer, earlier content included, not just this
		// list's text.
		return content.toString();
	}
	
	public DataElement unformat(Object dataSource, DataElement dataElement) throws ETPException{
		// Serialized mode reads from an object stream through unformatObjectSerial instead of
		// treating dataSource as a String.
		if (this.isSerialized())
			return unformatObjectSerial(dataSource, dataElement);
		
		String dataName = getChild().getDataName();
		String tmpString = (String)dataSource;
		
		if (dataName == null){	//格式定义中，默认值和name属性都处理为null的情况
			ETPConstance.sendMessageToMonitor("invalid format define in IndexedCollectionFormat.unformat: \n" + this.toString());
			// A missing child data name is reported to the monitor and replaced by the empty
			// string, so newly created entries still get a name.
			dataName = "";
		}
		
		int idx = 0;
		int offset = 0;
		int fmtContentOff = 0;
		
		// Loops while the entry limit allows, the source has more than one byte, and the byte
		// offset is before the end. A negative times means unlimited, and the collection's own
		// value can override times. Lengths are bytes in the platform default encoding, not chars.
		while( (getTimes((IndexedCollection)dataElement) < 0 || idx < getTimes((IndexedCollection)dataElement)) && tmpString.getBytes().length > 1 && offset < tmpString.getBytes().length){
			DataElement element = null;
			// Without append mode, existing entries are refilled by position; with append mode, or
			// once positions run out, new entries are created and added at the end.
			if (!isAppend && ((IndexedCollection)dataElement).size() > idx){
				element = ((IndexedCollection)dataElement).getElementAt(idx);
			}
			
			String extractedData = null;
			
			// The child's decorators locate where the current entry ends; -1 means no end marker
			// was found.
			fmtContentOff = getChild().preUndecoration(tmpString, offset, tmpString.getBytes().length);
			
			// With no marker, the rest of the input is taken as one entry and the offset jumps to
			// the end, so the loop stops. For example, offset 4 in a 10-byte string yields a
			// 6-byte entry and a new offset of 10.
			if (fmtContentOff == -1){
				byte[] tmpContent = tmpString.getBytes();
				extractedData = new String(tmpContent, offset, tmpContent.length - offset);
				fmtContentOff = tmpString.getBytes().length;
			}
			else{
				extractedData = getChild().undecoration(tmpString, offset, fmtContentOff);
			}
			
			if (element != null)
				getChild().unformat(extractedData, element);
			else {
				// New entries match the child's kind: a KeyedCollection for a
				// KeyedCollectionFormat child, a nested IndexedCollection for an
				// IndexedCollectionFormat child, otherwise a plain DataElement. Each is named
				// after the child's data name.
				if (KeyedCollectionFormat.class.isInstance(getChild())){
					KeyedCollection kColl = null;
					kColl = new KeyedCollection();
					
					kColl.setName(dataName);
					
					getChild().unformat(extractedData, kColl);
					((IndexedCollection)dataElement).addElement(kColl);
				}
				else if (IndexedCollectionFormat.class.isInstance(getChild())){
					IndexedCollection iColl = null;
					iColl = new IndexedCollection();
					
					iColl.setName(dataName);
					
					getChild().unformat(extractedData, iColl);
					((IndexedCollection)dataElement).addElement(iColl);
				}
				else {
					DataElement field = null;
					field = new DataElement();
					
					field.setName(dataName);
					
					
					getChild().unformat(extractedData, field);
					((IndexedCollection)dataElement).addElement(field);
				}
			}
			
			// The next entry starts where the current entry's decorated span ended.
			offset = fmtContentOff;
			idx++;
		}
		
		return dataElement;
	}
	
	
	/**
	 * 根据字节数组进行解析,并将内容放入DataElement中
	 * @return 解析结束后的偏移量
	 * @throws ETPException 
	 */
	public int unformat(byte[] content, int offset, DataElement dataElement) throws ETPException {
		// The type check comes before the null check on content, so a wrong element type fails
		// even when there is nothing to parse.
		if (!IndexedCollection.class.isInstance(dataElement)){
			throw new FormatException("DataElement must be ["+IndexedCollection.class.getSimpleName()+"]", 
									  "IndexedCollectionFormat.unformat(byte[], int, DataElement)", 
									  "DataElement must be ["+IndexedCollection.class.getSimpleName()+"], please check it!");
		}
		
		if (content == null)
			return offset;
		
		// An offset outside the array reports the whole input as consumed by returning
		// content.length.
		if (offset < 0 || offset >= content.length)
			return content.length;
		
		IndexedCollection iColl = (IndexedCollection)dataElement;
		// The template must be taken before getUnFormatIColl, because without append mode that
		// call empties the collection the template is cloned from.
		KeyedCollection kCollBak = getBakKColl(iColl);
		iColl = getUnFormatIColl(iColl);
			
		byte[] fmtContent = null;
		int fmtIndex = 0;
		int fmtOff = 0;
		
		// This element's own decorators mark the end of the whole list; -1 means the list runs to
		// the end of the input.
		int fmtContentOff = preUndecoration(content, offset, content.length);
		
		if (fmtContentOff == -1){
			fmtContent = new byte[content.length - offset];
			
			System.arraycopy(content, offset, fmtContent, 0, fmtContent.length);
		}
		else{
			fmtContent = undecoration(content, offset, fmtContentOff);
		}
		
		fmtOff = fmtContent.length;
		
		
		FormatElement childFmt = getChild();
		KeyedCollection childElement  = null;
		
		int times = getTimes(iColl);
		
		// Unlimited times (-1) runs until the body is used up, and a positive limit parses at most
		// that many entries. A times of 0 or another negative parses nothing. Each pass relies on
		// the child returning an index beyond fmtIndex.
		while((times == -1 && fmtIndex < fmtOff) || (times > 0 && fmtIndex < fmtOff)){

			// Every entry is a fresh clone of the cleared template, so all parsed entries share
			// the key layout of the first existing entry.
			childElement = (KeyedCollection)kCollBak.clone();
			
			iColl.addElement(childElement);

			fmtIndex = childFmt.unformat(fmtContent, fmtIndex, childElement);
			
			if(times != -1)
				times--;
		}
		
		// Without an end marker the result is offset plus what the children used; for example,
		// offset 10 and three 4-byte entries give 22. With a marker, the position from
		// preUndecoration is returned as is.
		if (fmtContentOff == -1)
			fmtContentOff = offset + fmtIndex;
		
		return fmtContentOff;
	}
	
	
	/**
	 * 字符串解析
	 */
	public int unformat(String content, int offset, DataElement dataElement) throws ETPException {
		if (!IndexedCollection.class.isInstance(dataElement)){
			throw new FormatException("DataElement must be ["+IndexedCollection.class.getSimpleName()+"]", 
									  "IndexedCollectionFormat.unformat(String, int, DataElement)", 
									  "DataElement must be ["+IndexedCollection.class.getSimpleName()+"], please check it!");
		}
		
		// Null or empty content consumes nothing, and the offset comes back unchanged.
		if (StringUtil.isNullorEmpty(content))
			return offset;
		
		if (offset < 0 || offset >= content.getBytes().length)
			return content.getBytes().length;
		
		IndexedCollection iColl = (IndexedCollection)dataElement;
		KeyedCollection kCollBak = getBakKColl(iColl);
		iColl = getUnFormatIColl(iColl);
			
		String fmtContent = null;
		int fmtIndex = 0;
		int fmtOff = 0;
		
		int fmtContentOff = preUndecoration(content, offset, content.getBytes().length);
		
		if (fmtContentOff == -1){
			byte[] tmpContent = content.getBytes();
			fmtContent = new String(tmpContent, offset, tmpContent.length - offset);
		}
		else{
			fmtContent = undecoration(content, offset, fmtContentOff);
		}
		
		// fmtOff is the body length in bytes, and the child's returned indexes are compared
		// against it, so the child must count String positions in bytes too.
		fmtOff = fmtContent.getBytes().length;
		
		FormatElement childFmt = getChild();
		KeyedCollection childElement  = null;
		
		int times = getTimes(iColl);
		
		while((times == -1 && fmtIndex < fmtOff) || (times > 0 && fmtIndex < fmtOff)){

			childElement = (KeyedCollection)kCollBak.clone();
			
			iColl.addElement(childElement);

			fmtIndex = childFmt.unformat(fmtContent, fmtIndex, childElement);
			
			if(times != -1)
				times--;
		}
		
		if (fmtContentOff == -1)
			fmtContentOff = offset + fmtIndex;
		
		return fmtContentOff;
	}
	
	/**
	 * 根据实际参数和collection返回真正需要解析数据的collection对象
	 * @param iColl
	 * @return
	 */
	protected IndexedCollection getUnFormatIColl(IndexedCollection iColl){
		try{
			if (iColl == null){
				// A null collection is replaced by a new one named after this format's data name.
				return new IndexedCollection(getDataName());
			}
		}catch(Exception e){
			
		}

		// Without append mode all existing entries are removed so the parse replaces them; with
		// append mode new entries follow the old ones.
		if (!isAppend()){
			iColl.removeAll();
		}
		
		return iColl;
	}
	
	
	/**
	 * 取IndexedCollection的备份对象，如果其不存在则使用默认的KeyedCollection对象
	 * @param iColl
	 * @return
	 */
	protected KeyedCollection getBakKColl(IndexedCollection iColl) {
		KeyedCollection kCollBak = null;
		
		// The first existing entry, cloned and with its values cleared, serves as the shape for
		// new entries. If there is no entry, or it cannot be read, an empty KeyedCollection is
		// used.
		if (iColl != null && iColl.size() > 0){
			try {
				kCollBak = (KeyedCollection)iColl.getElementAt(0).clone();
				clearKColl(kCollBak);
			} catch (ETPObjectNotFoundException e) {
				//do nothing;
			}
		}
			
		if (kCollBak == null)
			kCollBak = new KeyedCollection();
		
		return kCollBak;
	}

	
	/**
	 * 去除KeyedCollction中的值,不包含key。
	 * 注意：只是把值设为空，并不是remove掉！
	 * @param kColl
	 */
	protected void clearKColl(KeyedCollection kColl){
		if (kColl == null)
			return;
		
		// Keys stay and only values are set to null. Nested keyed collections are cleared
		// recursively, and each entry of a nested list is cleared as a KeyedCollection while that
		// list keeps its entry count.
		for(int i = 0;i < kColl.size();i++){
			try {
				DataElement childElement = kColl.getElementAt(i);
				// A failure on one element is ignored, so the remaining elements are still
				// cleared.
				childElement.setValue(null);
				
				if (KeyedCollection.class.isInstance(childElement)){
					clearKColl((KeyedCollection)childElement);
				}
				else if (IndexedCollection.class.isInstance(childElement)){
					IndexedCollection iColl = (IndexedCollection)childElement;
					for(int j = 0;j < iColl.size();j++){
						clearKColl((KeyedCollection)iColl.getElementAt(j));
					}
				}
			} catch (ETPObjectNotFoundException e) {
				//do nothing.
			} catch (ETPTypeDataException e) {
				//do nothing.
			}
		}
	}

	
	/**
	 * 从序列化数据中解析：先读取元素个数，再逐个解析元素
	 * @param dataSource
	 * @param dataElement
	 * @throws ETPException 
	 */
	private DataElement unformatObjectSerial(Object dataSource, DataElement dataElement) throws ETPException{
		String dataName = getChild().getDataName();
		if (dataName == null){	//格式定义中，默认值和name属性都处理为null的情况
			ETPConstance.sendMessageToMonitor("invalid format define in IndexedCollectionFormat.unformatObjectSerial: \n" + this.toString());
			dataName = "";
			
		}
		
		int idx = 0;
		int size;
		
		// The count written by format(DataElement, ObjectOutput) is read first as a decimal
		// string; a non-numeric value makes Integer.valueOf throw.
		size = Integer.valueOf((String)readObjectValue(dataSource));
		
		for(int i = 0;i < size;i++){
			DataElement element = null;
			if (!isAppend && ((IndexedCollection)dataElement).size() > idx){
				element = ((IndexedCollection)dataElement).getElementAt(idx);
			}
			
			// The child reads each entry from the same dataSource in sequence. Existing entries
			// are reused by position unless append mode is on, as in the string unformat.
			if (element != null)
				getChild().unformat(dataSource, element);
			else {
				if (KeyedCollectionFormat.class.isInstance(getChild())){
					KeyedCollection kColl = null;
					kColl = new KeyedCollection();
					
					kColl.setName(dataName);
					
					getChild().unformat(dataSource, kColl);
					((IndexedCollection)dataElement).addElement(kColl);
				}
				else if (IndexedCollectionFormat.class.isInstance(getChild())){
					IndexedCollection iColl = null;
					iColl = new IndexedCollection();
					
					iColl.setName(dataName);
					
					getChild().unformat(dataSource, iColl);
					((IndexedCollection)dataElement).addElement(iColl);
				}
				else {
					DataElement field = null;
					field = new DataElement();
					
					field.setName(dataName);
					
					
					getChild().unformat(dataSource, field);
					((IndexedCollection)dataElement).addElement(field);
				}
			}
			idx++;
		}
		
		return dataElement;
	}
	
	/**
	 * @return the times
	 */
	public int getTimes() {
		return times;
	}
	
	/**
	 * 如果IndexedCollection中存储了times的数据，则从dataElement中返回times值，
	 * 否则返回类格式定义的times值
	 * @param element
	 * @return
	 */
	public int getTimes(IndexedCollection element){
		// A String holding an integer in the collection's own value overrides the configured
		// times; for example, value 3 gives 3. Anything unparseable falls back to the configured
		// value.
		if (element != null && element.getValue() != null){
			try{
				return Integer.parseInt((String)element.getValue());
			}catch(Exception e){
				//do nothing.
			}
		}
		
		return times;
	}

	/**
	 * @param times the times to set
	 */
	public void setTimes(String times) {
		// The text * and any text that is not an integer both give -1, unlimited; the text 5 gives
		// 5.
		if ("*".equals(times))
			setTimes(-1);
		else{
			try{
				this.times = Integer.parseInt(times);
			}
			catch(Exception e){
				setTimes(-1);
			}
		}
	}
	

	/**
	 * 获取扩展属性字符串信息
	 * @return
	 */
	public String getExtenedAttributeStr(){
		StringBuffer tmpStr = new StringBuffer("");
		// isAppend is always written and times only when it is limited, followed by the base-class
		// attributes, which are the attributes instantiatedObject reads back.
		tmpStr.append(GeneralUtil.getAttrStr("isAppend", isAppend));
		
		if (times != -1){
			tmpStr.append(" ");
			tmpStr.append("times");
			tmpStr.append("=\"");
			tmpStr.append(this.getTimes());
			tmpStr.append("\"");
		}
		
		tmpStr.append(super.getExtenedAttributeStr());
		
		return tmpStr.toString();
	}

	/**
	 * @return the isAppend
	 */
	public boolean isAppend() {
		return isAppend;
	}
	/**
	 * @param isAppend the isAppend to set
	 */
	public void setAppend(boolean isAppend) {
		this.isAppend = isAppend;
	}

	/**
	 * @param times the times to set
	 */
	public void setTimes(int times) {
		this.times = times;
	}
}
