/*
 * Identity converter for indexed collections: both directions hand back the source object itself,
 * so no copying or formatting takes place.
 */
package com.welbera.cbif.etp.base.typeData;

import java.util.HashMap;
import java.util.Locale;

public class IndexedTypeDataConverter extends ETPTypeDataConverter {

	private static final long serialVersionUID = 1L;

	@Override
	public Object converFrom(Object source, TypeDataDefinition typeDataDefinition, String converterType, boolean byReference, Locale locale, HashMap map) throws ETPTypeDataException {
		// Returning the same reference means changes made through the result also change the
		// source.
		return source;
	}

	@Override
	public Object converTo(Object source, TypeDataDefinition typeDataDefinition, String converterType, boolean byReference, Locale locale, HashMap map) throws ETPTypeDataException {
		return source;
	}

}
