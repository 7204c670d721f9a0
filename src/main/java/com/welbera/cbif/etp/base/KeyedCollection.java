/*
 * Keyed collection using the kColl tag. Its clone copies the name, the original name and a shallow
 * copy of the parameter map, then adds a clone of each child in positional order. An ETPException
 * is sent to the monitor, and the clone returns null.
 */
package com.welbera.cbif.etp.base;

import java.util.HashMap;

/**
 * KeyedCollection数据类型
 */
public class KeyedCollection extends KeyedCompoundElement {
	
	private static final long serialVersionUID = 1L;
	
	public KeyedCollection(){
		super();
		this.setTagName("kColl");
	}
	
	public KeyedCollection(String name) throws ETPException{
		super(name);
		this.setTagName("kColl");
	}
	
	public KeyedCollection clone(){
		try {
			KeyedCollection kColl = new KeyedCollection();
			kColl.setName(this.getName());
			kColl.setOrigName(this.getOrigName());
			kColl.setParams((HashMap)this.getParams().clone());
			for(int i=0;i<this.size();i++){
				kColl.addElement(this.getElementAt(i).clone());
			}
			return kColl;
		} catch (ETPException e) {
			ETPConstance.sendMessageToMonitor(e);
			return null;
		}
	}
}
