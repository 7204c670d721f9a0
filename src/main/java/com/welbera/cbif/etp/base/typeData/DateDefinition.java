/*
 * Describes the Date type: getImplClass names java.util.Date, and clone makes an independent copy
 * of a Date value, so changing one copy does not change the other.
 */
package com.welbera.cbif.etp.base.typeData;

import com.welbera.cbif.etp.base.ETPConstance;

import java.util.Date;


public class DateDefinition extends ETPTypeDataDefinition {

	private static final long serialVersionUID = 1L;

	public Class getImplClass() {
		try {
			return Class.forName("java.util.Date");
		} catch (ClassNotFoundException e) {
			ETPConstance.sendMessageToMonitor(e);
		}
		return null;
	}

	@Override
	public Object clone(Object sourceObj) {
		// null and String values are returned as they are
		if (sourceObj == null || String.class.isInstance(sourceObj)) {
			return sourceObj;
		}
		// A value that is neither null, a String nor a Date fails the cast, is reported to the
		// monitor, and yields null.
		Date desObj = null;
		try {
			Date srcObj = (Date) sourceObj;
			desObj = new Date(srcObj.getTime());
		} catch (ClassCastException e) {
			ETPConstance.sendMessageToMonitor(e);
		}
		return desObj;
	}
}
