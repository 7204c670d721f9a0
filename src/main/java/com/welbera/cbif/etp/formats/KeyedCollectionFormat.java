/*
 * Holds an ordered list of child format elements and runs them in sequence to turn a Context or
 * DataElement into stream, byte or text output, and to parse such input back into named elements.
 * Children are built by addElement, where format elements are appended and decorators attach to
 * the most recently appended one. Children can also be merged from other formats named in
 * refFormatName once the element has been read from its node. Unformatting cuts the input into
 * consecutive pieces using each child's decoration offsets, so child order must match the order of
 * fields in the data. Nested keyed or indexed formats get their own sub-collections in the target
 * KeyedCollection.
 */
package com.welbera.cbif.etp.formats;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.util.StringUtil;

import java.io.ObjectOutput;
import java.util.ArrayList;

import org.w3c.dom.Node;

public class KeyedCollectionFormat extends FormatElement{	
	private static final long serialVersionUID = 1L;
	/**
	 * Tag name set by both constructors.
	 */
	private static final String tagNameSelf = "kCollFmt";
	/**
	 * children,include KeyedCollectionFormat and element 
	 */
	protected ArrayList<FormatElement> children = new ArrayList<FormatElement>();
	/**
	 * constructor
	 */
	public KeyedCollectionFormat() {
		setTagName(tagNameSelf);
	}	
	/**
	 * constructor
	 * @param name String, name
	 * @throws ETPException
	 */
	public KeyedCollectionFormat(String name) throws ETPException{
		super(name);
		setTagName(tagNameSelf);
	}
	
	public ETPObject instantiatedObject(Node node) throws ETPException {
		// The base class reads the node first, then any referenced formats are merged. Merging
		// replaces this list with a new one holding this format's children followed by the
		// referenced children. Any failure is rethrown as an ETPException naming both formats.
		super.instantiatedObject(node);
		try{
			if(!StringUtil.isNullorEmpty(refFormatName)){
				children =  getMergeChildren(this, refFormatName);
			}
			return this;
		}catch(Exception e){
			throw new ETPException("merge the refFormat["+refFormatName+"] to FormatElement["+getName()+"] Exception!",
					"KeyedCollectionFormat.instantiatedObject(node)", e.getMessage());
		}
	}
	
	/**
	 * add child to KeyedCollectionFormat
	 * @param element child ETPObject
	 * @throws ETPException
	 */
	public void addElement(ETPObject element) throws ETPException {
		if(FormatDecorator.class.isInstance(element)){
			// A FormatDecorator applies to the most recently added child FormatElement.
			if(child == null){
				// Thrown when a decorator arrives before any format element, since there is no
				// child to attach it to.
				throw new ETPException("add Element error","KeyedCollectionFormat.addElement(ETPObject)",
				"the lastChild is null, so can't add["+ element +"] to KeyedCollectionFormat["+getName()+"]");
			}			
			if(NullCheckDecorator.class.isInstance(element)){
				// A null-check decorator is never stored; it only switches on null checking of the
				// preceding child.
				child.setNullCheck(true);
			}else{
				child.addDecorator((FormatDecorator)element);
			}
		}else if(FormatElement.class.isInstance(element)){	
			// Remembering the child here lets decorators that follow attach to it.
			child = (FormatElement)element;
			children.add(child);
			child.setParentFmtName(getName());
			child.setParent(this);
		}else{
			throw new ETPException("add Element error","KeyedCollectionFormat.addElement(ETPObject)",
				"the element["+ element +"] is not FormatElement or FormatDecorator, can't add it to KeyedCollectionFormat["+getName()+"]");
		}
	}
	
	/**
	 * Merge the children of referenced formatName to return new children list, where the parentFormatName of child is changed to parent formatName, 
	 * and the parentFormat of child is changed to "parent".
	 * @param parent KeyedCollectionFormat whose children are merged first
	 * @param childName comma separated names of the referenced formats
	 * @return merged children list
	 */
	protected ArrayList<FormatElement> getMergeChildren(KeyedCollectionFormat parent, String childName){
		// The result starts with the parent's own children. Referenced names are then handled in
		// order, without trimming. For a keyed format, all of its children are appended. For any
		// other format, only its single child is appended. The appended objects are the referenced
		// format's own instances, reparented to the parent. Example: the parent has [a], and
		// childName "x,y" names x, keyed with [b,c], and y, whose child is d; the result is
		// [a,b,c,d].
		ArrayList<FormatElement> childrenList = new ArrayList<FormatElement>();
		if(parent != null && parent.getChildren() != null && parent.getChildren().size() > 0 ){
			childrenList.addAll(parent.getChildren());
		}
		if(!StringUtil.isNullorEmpty(childName)){
			String[] childNames =  childName.split(",");
			for(int i = 0; i < childNames.length; i++){	
				String tmpChildName = childNames[i];
				FormatElement refFmt = (FormatElement)ETPObjectFactory.getETPObjectFactory().getFormatElement(tmpChildName);	
				if (KeyedCollectionFormat.class.isInstance(refFmt)) {					
					ArrayList<FormatElement> refChildren = ((KeyedCollectionFormat) refFmt).children;
					for (int j = 0; j < refChildren.size(); j++) {
						refChildren.get(j).setParentFmtName(parent.getName());
						refChildren.get(j).setParent(parent);
						childrenList.add(refChildren.get(j));
					}
				} else {
					if(refFmt.getChild() != null){
						refFmt.getChild().setParentFmtName(parent.getName());
						refFmt.getChild().setParent(parent);
						childrenList.add(refFmt.getChild());
					}
				}
			}
			return childrenList;
		}
		return childrenList;
	}
	
	/**
	 * get formatElement from  KeyedCollectionFormat
	 * @param formatName String, datasetName
	 * @return FormatElement,Formater 
	 */
	public  FormatElement getFormatElement(String formatName){
		// Matches on the data name, not the format name, and returns the first hit. It returns
		// null when nothing matches or when any exception occurs.
		try{
			for (int i = 0; i < children.size(); i++) {		
				FormatElement childFmt = (FormatElement) children.get(i);
				if (childFmt.getDataName() != null && childFmt.getDataName().equals(formatName)) {
					return childFmt;
				}
			}
			return null;
		}catch(Exception ee){	
			return null;
		}
	}
	public Object format(Context context, java.io.ObjectOutput objectOutputStream) throws ETPException{
		// Each child fetches its own data from the context and writes it to the shared stream in
		// list order. The stream itself is returned.
		for (int i = 0; i < children.size(); i++) {
			FormatElement childFmt = (FormatElement) children.get(i);
			DataElement childElement = childFmt.getDataElement(context, false);
			childFmt.format(childElement  ,  objectOutputStream);
		}
		return objectOutputStream;
	}
	public  byte[] format(Context context, byte[] content) throws ETPException{
		// The array is threaded through the children: each child receives the result of the
		// previous one, and the last result is returned.
		for (int i = 0; i < children.size(); i++) {
			FormatElement childFmt = (FormatElement) children.get(i);
			DataElement childElement = childFmt.getDataElement(context, false);
			content = childFmt.format(childElement  ,  content);
		}
		return content;
	}
	public  String format(Context context, StringBuffer content) throws ETPException{
		// Child output is collected separately so that this format's own decoration wraps all
		// children once. The wrapped text is then appended to content, and the whole buffer is
		// returned.
		StringBuffer tmpContent = new StringBuffer();
		for (int i = 0; i < children.size(); i++) {
			FormatElement childFmt = (FormatElement) children.get(i);
			DataElement childElement = childFmt.getDataElement(context, false);
			tmpContent.append(formatSubElement(childElement, childFmt));
		}
		String data = tmpContent.toString();
		content.append(addDecoration(data));
		return  content.toString();
	}
	public  Object format(DataElement dataElement, java.io.ObjectOutput objectOutputStream) throws ETPException{
		// Same as the context variant, but each child looks up its data inside the given element.
		for (int i = 0; i < children.size(); i++) {
			FormatElement childFmt = (FormatElement) children.get(i);
			DataElement childElement = childFmt.getDataElement(dataElement, false);
			childFmt.format(childElement  ,  objectOutputStream);			
		}
		return objectOutputStream;
	}
	public  byte[] format(DataElement element, byte[] content) throws ETPException{
		for (int i = 0; i < children.size(); i++) {
			FormatElement childFmt = (FormatElement) children.get(i);
			DataElement childElement = childFmt.getDataElement(element, false);
			content = childFmt.format(childElement  ,  content);		
		}
		return content;
	}
	public  String format(DataElement dataElement, StringBuffer content) throws ETPException{
		// Same wrapping as the context text variant, with child data taken from the given element.
		StringBuffer tmpContent = new StringBuffer();
		for (int i = 0; i < children.size(); i++) {
			FormatElement childFmt = (FormatElement) children.get(i);
			DataElement childElement = childFmt.getDataElement(dataElement, false);
			tmpContent.append(formatSubElement(childElement, childFmt));
		}
		String data = tmpContent.toString();
		content.append(addDecoration(data));
		return  content.toString();
	}
	
	/**
	 *　unformat data
	 *　@param dataSource Object, data to be unformated.
	 *　@param dataElement DataElement, save unformated data.
	 *　@return DataElement, unformated data.
	 */
	public  DataElement unformat(Object dataSource, DataElement dataElement) throws ETPException{
		// Serialized input is not split; every child reads from the whole source object.
		if(isSerialized()){
			return unformatObjectSerial(dataSource, dataElement);
		}else{
			String tmpString = (String) dataSource;
			// Finds where this format's own content ends; -1 means no end was found, so the whole
			// string is used. Otherwise the decoration is stripped, and parsing restarts at 0 in
			// the stripped string.
			int offset = 0, contentOff = preUndecoration(tmpString, offset, tmpString.length());
			if (contentOff == -1) {
				contentOff = tmpString.length();
			} else {
				tmpString = undecoration(tmpString, offset, contentOff);
				offset = 0;
			}
			for (int i = 0; i < children.size(); i++) {		
				FormatElement formatElement = (FormatElement) children.get(i);
				String dataName = formatElement.getDataName();
				String extractedData =null;
				// Each child starts at the offset where the previous child ended.
				int fmtContentOff = formatElement.preUndecoration(tmpString, offset, tmpString.length());
				// -1 means this child takes the rest of the text. Offsets are byte positions in the
				// default charset, as the decorators return them.
				if(fmtContentOff == -1){
					byte[] tmpBytes = tmpString.getBytes();
					fmtContentOff = tmpBytes.length;
					extractedData = new String(tmpBytes, offset, tmpBytes.length - offset);
				}else{
					extractedData = formatElement.undecoration(tmpString, offset, fmtContentOff);
				}
				// A nested keyed format with a data name writes into a same-named sub-collection.
				// The existing element is reused when present, and otherwise a new KeyedCollection
				// is created and added. Lookup exceptions count as "not found", and add failures
				// are ignored. Without a data name, the nested fields go straight into
				// dataElement.
				if(KeyedCollectionFormat.class.isInstance(formatElement)){
					if(dataName != null){
						DataElement element = null;
						try{
							element = ((KeyedCollection)dataElement).getElement(dataName);
						}catch(Exception e){}
						if(element == null){
							KeyedCollection collection = new KeyedCollection();
							collection.setName(dataName);
							try {
								((KeyedCollection)dataElement).addElement(collection);
							} catch (ETPException e) {
								
							}
							element = collection;
						}formatElement.unformat(extractedData, element);
					}else{
						formatElement.unformat(extractedData, dataElement);
					}
				}else if(IndexedCollectionFormat.class.isInstance(formatElement)){
				  	// Same rule as the keyed branch, creating an IndexedCollection when none
				  	// exists under the data name.
				  	if(dataName != null){
						DataElement element = null; 
						try{
							element = ((KeyedCollection)dataElement).getElement(dataName);
						}catch(Exception e){}
						if(element == null){
							IndexedCollection collection = new IndexedCollection();
							collection.setName(dataName);
							try {
								((KeyedCollection)dataElement).addElement(collection);
							} catch (ETPException e) {
								
							}
							element = collection;
						}					
						formatElement.unformat(extractedData, element);
					}else{
						formatElement.unformat(extractedData, dataElement);
					}						
				}else{
					DataElement element = null;
					// A plain field gets its own element, found or created under its data name.
					// With no data name, the child is passed null.
					if(dataName != null){
						try{
						  element = ((KeyedCollection)dataElement).getElement(dataName);
						}catch(Exception e){}
						if(element == null){						
							DataElement aElement = new DataElement();
							aElement.setName(dataName);
							try {
								((KeyedCollection)dataElement).addElement(aElement);
							} catch (ETPException e) {
							}
							element = aElement;
						}
					}formatElement.unformat(extractedData, (DataElement)element);
				}offset = fmtContentOff;
			}return dataElement;
		}
	}
	
	/**
	 * All four unformat overloads return the offset just after the content this format consumed,
	 * so callers can chain further formats from it.
	 */
	public  int unformat(byte[] content, int offset, Context context) throws ETPException {
		return unformatETPObject(content,offset, context);
	}
	public  int unformat(String content, int offset, Context context) throws ETPException {
		return unformatETPObject(content,offset, context);
	}
	public  int unformat(byte[] content, int offset, DataElement element) throws ETPException {
		return unformatETPObject(content,offset, element);
	}
	public  int unformat(String content, int offset, DataElement element) throws ETPException {
		return unformatETPObject(content,offset, element);
	}
	/**
	 * @param content, String, content to be unformatted
	 * @param offset, int, beginning offset
	 * @param element, ETPObject KeyedCollection/Context
	 * @return int, offset
	 * @throws ETPException
	 */
	private int unformatETPObject(String content, int offset, ETPObject element) throws ETPException{
		// Only a KeyedCollection or a Context can receive the parsed fields.
		if(!KeyedCollection.class.isInstance(element) && !Context.class.isInstance(element)){
			throw new FormatException("DataElement must be [KeyedCollection/Context]",
					"KeyedCollectionFormat.unformatETPObject(String, int, DataElement)", "DataElement must be [KeyedCollection/Context], please check it!");
		}
		// Empty input consumes nothing, so the offset is returned unchanged.
		if (StringUtil.isNullorEmpty(content)) {
			return offset;
		}
		// An offset outside the content is treated as the end of the input, and the byte length is
		// returned.
		if (offset <0 || offset >= content.getBytes().length) {
			return content.getBytes().length;
		}
		String fmtContent = null;
		int fmtIndex = 0;
		// Offsets here are byte positions in the default charset; -1 means this format has no
		// closing decoration and takes the rest.
		int fmtContentOff = preUndecoration(content, offset, content.getBytes().length);
		if (fmtContentOff == -1) {
			byte[] tmpContent = content.getBytes();
			fmtContent = new String(tmpContent, offset, tmpContent.length - offset);
		} else {
			fmtContent = undecoration(content, offset, fmtContentOff);
		}
		// fmtIndex counts positions inside fmtContent, which begins at 0, not inside content.
		for (int i = 0; i < children.size(); i++) {
			FormatElement childFmt = (FormatElement) children.get(i);
			DataElement childElement = childFmt.getDataElement(element, true);
			// Composite children parse their own slice and return the next index. Other children
			// are cut out using their own decoration bounds.
			if (isCompositeFmt(childFmt)) {
				fmtIndex = childFmt.unformat(fmtContent, fmtIndex, childElement);
			} else {
				String subFmtContent = null;
				int subFmtContentOff = childFmt.preUndecoration(fmtContent, fmtIndex, fmtContent.length());
				// A child with no end marker takes the rest of this format's content, so any later
				// child starts at the end.
				if (subFmtContentOff == -1) {
					byte[] tmpfmtContent = fmtContent.getBytes();
					subFmtContent = new String(tmpfmtContent, fmtIndex, tmpfmtContent.length - fmtIndex);
					fmtIndex = tmpfmtContent.length;
				} else {
					subFmtContent = childFmt.undecoration(fmtContent, fmtIndex, subFmtContentOff);
					fmtIndex = subFmtContentOff;
				}
				childFmt.unformat(subFmtContent, childElement);
			}
		}
		// Without a closing decoration, the end offset is the start plus what the children
		// consumed. For example, offset 5 with fmtIndex 12 gives 17. Otherwise the decorator's own
		// end offset is returned.
		if (fmtContentOff == -1) {
			fmtContentOff = offset + fmtIndex;
		}
		return fmtContentOff;
	}
	
	/**
	 * @param content, byte[], content to be unformatted
	 * @param offset, int, beginning offset
	 * @param element, ETPObject KeyedCollection/Context
	 * @return int, offset
	 * @throws ETPException
	 */
	private int unformatETPObject(byte[] content, int offset, ETPObject element) throws ETPException {
		// Byte counterpart of the String version, with the same target check, offset rules and
		// return value.
		if(!KeyedCollection.class.isInstance(element) && !Context.class.isInstance(element)){
			throw new FormatException("DataElement must be [KeyedCollection/Context]",
					"KeyedCollectionFormat.unformatETPObject(byte[], int, DataElement)",
					"DataElement must be [KeyedCollection/Context], please check it!");
		}
		// A null array consumes nothing.
		if (content == null) {
			return offset;
		}
		if (offset <0 || offset >= content.length) {
			return content.length;
		}
		byte[] fmtContent = null;
		int fmtIndex = 0;
		int fmtContentOff = preUndecoration(content, offset, content.length);
		if (fmtContentOff == -1) {
			// This format has no end marker, so it works on a copy of everything from offset
			// onward.
			fmtContent = new byte[content.length - offset];
			System.arraycopy(content, offset, fmtContent, 0, fmtContent.length);
		} 
		else {
			fmtContent = undecoration(content, offset, fmtContentOff);
		}
		for (int i = 0; i < children.size(); i++) {
			FormatElement childFmt = (FormatElement) children.get(i);
			DataElement childElement = childFmt.getDataElement(element, true);
			if (isCompositeFmt(childFmt)) {
				fmtIndex = childFmt.unformat(fmtContent, fmtIndex, childElement);
			} else {
				byte[] subFmtContent = null;
				int subFmtContentOff = childFmt.preUndecoration(fmtContent, fmtIndex, fmtContent.length);
				if (subFmtContentOff == -1) {
					subFmtContent = new byte[fmtContent.length - fmtIndex];
					System.arraycopy(fmtContent, fmtIndex, subFmtContent, 0, subFmtContent.length);
					// This adds the whole remaining length, leaving fmtIndex at fmtContent.length.
					fmtIndex += subFmtContent.length;
				} else {
					subFmtContent = childFmt.undecoration(fmtContent, fmtIndex, subFmtContentOff);
					fmtIndex = subFmtContentOff;
				}
				childFmt.unformat(subFmtContent, childElement);
			}
		}
		if (fmtContentOff == -1) {
			fmtContentOff = offset + fmtIndex;
		}
		return fmtContentOff;
	}
	
	/**
	 * Uses the same element lookup and creation rules as the text path, but each child is handed
	 * the complete dataSource rather than a slice.
	 */
	private DataElement unformatObjectSerial(Object dataSource, DataElement dataElement) throws ETPException {
		for (int i = 0; i < children.size(); i++) {
			FormatElement formatElement =  (FormatElement) children.get(i);
			String dataName = formatElement.getDataName();
			if (KeyedCollectionFormat.class.isInstance(formatElement)) {
				if(dataName != null){
					DataElement element = null;
					try{
						element = ((KeyedCollection)dataElement).getElement(dataName);
					}catch(Exception e){}
					if(element == null){
						KeyedCollection collection = new KeyedCollection();
						collection.setName(dataName);
						try {
							((KeyedCollection)dataElement).addElement(collection);
						} catch (Exception e) {
						}
						element = collection;
					}
					formatElement.unformat(dataSource, element);
				}else{
					formatElement.unformat(dataSource, dataElement);
				}
			} else if (IndexedCollectionFormat.class.isInstance(formatElement)) {
				if(dataName != null){
					DataElement element = null;
					try{
						element = ((KeyedCollection)dataElement).getElement(dataName);
					}catch(Exception e){}
					if(element == null){
						IndexedCollection collection = new IndexedCollection();
						collection.setName(dataName);
						try {
							((KeyedCollection)dataElement).addElement(collection);
						} catch (ETPException e) {
						}
						element = collection;
					}
					formatElement.unformat(dataSource, element);
				}else{
					formatElement.unformat(dataSource, dataElement);
				}
			} else {
				DataElement element = null; 
				if(dataName!= null){
					try{
							element = ((KeyedCollection)dataElement).getElement(dataName);
					}catch(Exception e){}
					if(element == null){
						DataElement aElement = new DataElement();
						aElement.setName(dataName);
						try {
							((KeyedCollection)dataElement).addElement(aElement);
						} catch (ETPException e) {
						}
						element = aElement;
					}
				}
				formatElement.unformat(dataSource, (DataElement)element);
			}
		}
		return dataElement;			
	}
 
	/**
	 * get childrenElement to string
	 * @return String
	 */
	public String getChildElementStr() {
		// Child strings are joined with no separator; with no children the result is "".
		if (children == null)
			return null;
		StringBuffer tmpStr = new StringBuffer("");
		for (int i = 0; i < children.size(); i++) {
				FormatElement child = (FormatElement) children.get(i);
				tmpStr.append(child.toString());
		}
		return tmpStr.toString();
	}
	public ArrayList<FormatElement> getChildren() {
		// Returns the live list, so changes made through it alter this format's processing order.
		return children;
	}
	public void setChildren(ArrayList<FormatElement> children) {
		// The given list is used as is; its elements are not reparented.
		this.children = children;
	}

	public String getRefFormatName() {
		return refFormatName;
	}

	public void setRefFormatName(String refFormatName) {
		// Merging happens only in instantiatedObject, so a later change here does not alter
		// children by itself.
		this.refFormatName = refFormatName;
	}
	
}
