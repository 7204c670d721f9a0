/*
 * Validator for indexed collections that performs no checks and returns null for any source.
 */
package com.welbera.cbif.etp.base.typeData;

import java.util.HashMap;

public class IndexedTypeDataValidator extends ETPTypeDataValidator {

	private static final long serialVersionUID = 1L;

	@Override
	public Object validateForType(Object source, TypeDataDefinition typeDataDefinition, boolean byReference, HashMap map) throws ETPTypeDataException {
		return null;
	}

}
