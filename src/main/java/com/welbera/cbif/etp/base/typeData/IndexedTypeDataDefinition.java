/*
 * Copies an IndexedCollection into a new one: name and definition are shared, the state and the
 * params map are cloned, and each element is cloned into the new collection in index order. Null
 * input returns null.
 */
package com.welbera.cbif.etp.base.typeData;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.IndexedCollection;

import java.util.HashMap;

public class IndexedTypeDataDefinition extends ETPTypeDataDefinition {

	private static final long serialVersionUID = 1L;

	public Object clone(Object sourceObj) {
		// Any type other than IndexedCollection throws ClassCastException here, outside any catch.
		IndexedCollection srcObj = (IndexedCollection) sourceObj;
		IndexedCollection desObj = null;
		if (srcObj != null) {
			desObj = new IndexedCollection();
			desObj.setName(srcObj.getName());
			desObj.setTypeDataDefinition(srcObj.getTypeDataDefinition());
			TypeDataState tmpState = srcObj.getTypeDataState();
			if (tmpState != null) {
				desObj.setTypeDataState((TypeDataState) tmpState.clone());
			}
			// HashMap.clone is shallow, so the copied map shares its keys and values with the
			// source.
			desObj.setParams((HashMap) srcObj.getParams().clone());
			for (int i = 0; i < srcObj.size(); i++) {
				DataElement dataElement = new DataElement();
				try {
					dataElement = srcObj.getElementAt(i);
				} catch (ETPObjectNotFoundException e) {
					ETPConstance.sendMessageToMonitor(e);
					dataElement = null;
				}
				// Each element is cloned, so the new collection does not share element objects
				// with the source.
				desObj.addElement(dataElement.clone());
			}
		}
		return desObj;
	}
}
