/*
 * Indexed collection written with the iColl tag, adding a clone that copies its children.
 */
package com.welbera.cbif.etp.base;

import java.util.HashMap;

/**
 * IndexTable数据类型
 */
public class IndexedCollection extends IndexedCompoundElement {
	
	private static final long serialVersionUID = 1L;
	
	public IndexedCollection(){
		super();
		this.setTagName("iColl");
	}
	
	public IndexedCollection(String name) throws ETPException{
		super(name);
		this.setTagName("iColl");
	}
	
	public IndexedCollection clone(){
		try {
			IndexedCollection iColl = new IndexedCollection();
			iColl.setName(this.getName());
			iColl.setOrigName(this.getOrigName());
			// The parameter map is a shallow copy, while each child is cloned and added in index
			// order. An ETPException is reported to the monitor and gives null.
			iColl.setParams((HashMap)this.getParams().clone());
			for(int i=0;i<this.size();i++){
				iColl.addElement(this.getElementAt(i).clone());
			}
			return iColl;
		} catch (ETPException e) {
			ETPConstance.sendMessageToMonitor(e);
			return null;
		}
	}
}
