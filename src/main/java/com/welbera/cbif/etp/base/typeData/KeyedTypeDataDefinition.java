/*
 * Copies a KeyedCompoundElement into a new one: name and definition are shared, the state and the
 * params map are cloned, and each element is cloned into the copy in position order. Null input
 * returns null.
 */
package com.welbera.cbif.etp.base.typeData;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPObjectExistException;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.KeyedCompoundElement;

import java.util.HashMap;

public class KeyedTypeDataDefinition extends ETPTypeDataDefinition {

	private static final long serialVersionUID = 1L;

	public Object clone(Object sourceObj) {
		// Any other type throws ClassCastException here, outside any catch.
		KeyedCompoundElement srcObj = (KeyedCompoundElement) sourceObj;
		KeyedCompoundElement desObj = null;
		if (srcObj != null) {
			desObj = new KeyedCompoundElement();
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

				try {
					// If addElement rejects an element with ETPObjectExistException, that element
					// is reported to the monitor and left out, and copying goes on with the next
					// one.
					desObj.addElement(dataElement.clone());
				} catch (ETPObjectExistException e) {
					ETPConstance.sendMessageToMonitor(e);
				}
			}
		}
		return desObj;
	}
}
