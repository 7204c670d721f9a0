/*
 * Keeps data elements in an ArrayList addressed by position. It resolves dotted paths whose first
 * segment is a numeric index: that index picks a child, and the rest of the path goes to that
 * child if it is compound, or else must equal the child's name. Bad indexes, malformed paths and
 * names that do not match all surface as ETPObjectNotFoundException. toString writes the list as
 * indented XML under the tag name.
 */
package com.welbera.cbif.etp.base;

import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;

import java.util.ArrayList;

public class IndexedCompoundElement extends CompoundElement {
	
	/**
	 * Insertion order is index order; neither add method rejects duplicates or nulls.
	 */
	private ArrayList<DataElement> elements = new ArrayList<DataElement>();
	
	private static final long serialVersionUID = 5644198169050689063L;
	
	public IndexedCompoundElement(){
		super();
		this.setTagName("iColl");
	}
	
	public IndexedCompoundElement(String name) throws ETPException{
		super(name);
		this.setTagName("iColl");
	}

	public void addElement(ETPObject element)throws ETPObjectExistException,ETPInvalidParamException{
		// Any argument that is not a DataElement fails the cast with ClassCastException.
		this.addElement((DataElement)element);
	}
	
	public void addElement(DataElement dataElement){
		this.elements.add(dataElement);
	}
	/**
	 * 根据索引获取子节点
	 */
	public DataElement getElementAt(int index) throws ETPObjectNotFoundException {
		try{
			// An out-of-range index, negative or not below size(), becomes
			// ETPObjectNotFoundException instead of IndexOutOfBoundsException.
			return this.elements.get(index);
		}catch(Exception e){
			throw new ETPObjectNotFoundException("Indexed collection ["+this.getName()+"] does not have element "+index);
		}
	}

	public DataElement getElementAt(String elementName) throws ETPObjectNotFoundException {
		int idx = elementName.indexOf(".");
		if(idx == -1){
			try{
				// Without a dot, the whole name must be an index; for example, "3" returns the
				// fourth element. "-1", "abc" or an index past the end all become
				// ETPObjectNotFoundException through the catch.
				int index = Integer.valueOf(elementName);
				if(index<0)throw new ETPObjectNotFoundException("In indexedcollection ["+this.getName()+"] data element ["+elementName+"] not found");
				return this.getElementAt(index);
			}catch(Exception e){
				throw new ETPObjectNotFoundException("In indexedcollection ["+this.getName()+"] data element ["+elementName+"] not found");
			}
		}else{
			// For "2.amount" the index is 2 and subStr is "amount". Only the first dot splits the
			// path, so "2.rec.amount" passes "rec.amount" on to a compound child.
			int preElementNameIdx = getParentElementIdx(elementName);
			DataElement dataElement = this.getElementAt(preElementNameIdx);
			String subStr = elementName.substring(idx+1);
			if(CompoundElement.class.isInstance(dataElement)){
				return ((CompoundElement)dataElement).getElementAt(subStr);
			}else{
				// A simple element matches only when its own name equals the rest of the path.
				if(dataElement.getName()!=null&&dataElement.getName().equals(subStr)){
					return dataElement;
				}else{
					throw new ETPObjectNotFoundException("In indexedcollection ["+this.getName()+"] data element ["+elementName+"] not found");
				}
			}
		}
	} 
	
	public Object getValueAt(String elementName) throws ETPObjectNotFoundException{
    	int idx = elementName.indexOf(".");
		// Unlike getElementAt, the path here must contain a dot; getParentElementIdx rejects a
		// bare "3".
		int preElementNameIdx = getParentElementIdx(elementName);
		DataElement dataElement = this.getElementAt(preElementNameIdx);
		String subStr = elementName.substring(idx+1);
		if(CompoundElement.class.isInstance(dataElement)){
			return ((CompoundElement)dataElement).getValueAt(subStr);
		}else{
			if(dataElement.getName()!=null&&dataElement.getName().equals(subStr)){
				return dataElement.getValue();
			}else{
				throw new ETPObjectNotFoundException("In indexedcollection ["+this.getName()+"] data element ["+elementName+"] not found");
			}
		}
	}
	
	public int size(){
		return this.elements.size();
	}

	/**
	 * Resolves the path in the same way as getValueAt. It writes through the compound child or the
	 * matched simple element, and type errors from setValue propagate unchanged.
	 */
	public void setValueAt(String elementName,Object elementValue)throws ETPObjectNotFoundException,ETPTypeDataException {
		int idx = elementName.indexOf(".");
		int preElementNameIdx = getParentElementIdx(elementName);
		DataElement dataElement = this.getElementAt(preElementNameIdx);
		String subStr = elementName.substring(idx+1);
		if(CompoundElement.class.isInstance(dataElement)){
			((CompoundElement)dataElement).setValueAt(subStr, elementValue);
		}else{
			if(dataElement.getName()!=null&&dataElement.getName().equals(subStr)){
				try {
					dataElement.setValue(elementValue);
				} catch (ETPTypeDataException e) {
					throw e;
				}
			}else{
				throw new ETPObjectNotFoundException("In indexedcollection ["+this.getName()+"] data element ["+elementName+"] not found");
			}
		}
	}
	
	/**
	 * Returns the number before the first dot. A null, blank, dotless or non-numeric prefix such
	 * as "x.amount" throws. A negative prefix such as "-1.a" is returned here and then rejected by
	 * getElementAt(int).
	 */
	private int getParentElementIdx(String elementName) throws ETPObjectNotFoundException{
		if(elementName==null||"".equals(elementName.trim()))
			throw new ETPObjectNotFoundException("In indexedcollection ["+this.getName()+"] data element ["+elementName+"] not found");
		int idx = elementName.indexOf(".");
		if(idx == -1) throw new ETPObjectNotFoundException("In indexedcollection ["+this.getName()+"] data element ["+elementName+"] not found");
		else {
			int index = -1;
			try{
				index = Integer.parseInt(elementName.substring(0,idx));
				return index;
			}catch(Exception e){
				throw new ETPObjectNotFoundException("In indexedcollection ["+this.getName()+"] data element ["+elementName+"] not found");
			}
		}
	}
	
	public DataElement removeElementAt(int index) {
		// Removing an element shifts later ones down one index, so paths built on the old indexes
		// point elsewhere.
		return this.elements.remove(index);
	}
	
	public void removeAll(){
		this.elements.clear();
	}
	
	public ArrayList<DataElement> getElements() {
		return elements;
	}

	public DataElement removeElementAt(String elementName)throws ETPObjectNotFoundException {
		return null;
	}
	
	public String toString(int tabCount){
		StringBuffer sb = new StringBuffer("");
		String tempTab = "";
		for(int i=0;i<tabCount;i++){
			sb.append("\t");
			// tempTab ends up holding tabCount tabs, so the closing tag lines up with the opening
			// one. With tabCount 0, both are unindented.
			tempTab = sb.toString();
		}
		sb.append("<");
		sb.append(this.tagName);
		if(this.getName()!=null){
			sb.append(" id= \"");
			sb.append(this.getName());
			sb.append("\"");
		}
		sb.append(">\n");
		// Children are written one indentation level deeper than this tag.
		tabCount++;
		for(int i=0;i<this.elements.size();i++){
			DataElement element = this.elements.get(i);
			sb.append(element.toString(tabCount));
		}
		sb.append(tempTab);
		sb.append("</");
		sb.append(this.tagName);
		sb.append(">\n");
		return sb.toString();
	}

	public void addElement(int index, DataElement dataElement) throws ETPObjectExistException {
		// Inserts the element and shifts later ones up. An index beyond size() makes ArrayList
		// throw IndexOutOfBoundsException.
		this.elements.add(index, dataElement);
	}
}
