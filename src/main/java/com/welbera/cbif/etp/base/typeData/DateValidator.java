/*
 * Checks that a value is a Date within optional lowerLimit and upperLimit parameters, then returns
 * it converted by the definition's "default" converter. Limits are stored as text and turned into
 * Dates through the definition's convertFrom with the JVM default locale, so their text is read by
 * that converter.
 */
package com.welbera.cbif.etp.base.typeData;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;


public class DateValidator extends ETPTypeDataValidator {

	private static final long serialVersionUID = 1L;

	public Object validateForType(Object source,
			TypeDataDefinition typeDataDefinition, boolean byReference,
			HashMap map) throws ETPTypeDataException {
		Date date = null;
		// id only labels error messages and stays empty for a null source.
		String id ="";
		if(source != null){
			id = getParameterValue(typeDataDefinition, "id", map);
		}
		try {
			
			// A null source casts to null and skips both limit checks, but still goes through
			// convertTo at the end.
			date = (Date) source;
		} catch (ClassCastException e) {
			String msg = " validate data "+id+" ,Exception trying to validate object: "
					+ e;
			throw new ETPTypeDataException(msg);
		}
		String lowerLim = getParameterValue(typeDataDefinition, "lowerLimit",
				map);
		String upperLim = getParameterValue(typeDataDefinition, "upperLimit",
				map);
		// An empty or missing limit means no bound on that side.
		if (date != null && lowerLim != null && !"".equals(lowerLim)) {
			Date dateLower = (Date) typeDataDefinition.convertFrom(lowerLim,
					"default", byReference, Locale.getDefault(), map);
			// before and after are strict, so a date equal to a limit passes.
			if (date.before(dateLower)) {
				String msg = " validate data "+id+" ,Date cannot be before lower limit of "
						+ dateLower;
				throw new ETPTypeDataException(msg);
			}
		}
		if (date != null && upperLim != null && !"".equals(upperLim)) {
			Date dateUpper = (Date) typeDataDefinition.convertFrom(upperLim,
					"default", byReference, Locale.getDefault(), map);
			if (date.after(dateUpper)) {
				String msg = " validate data "+id+" ,Date cannot be after upper limit of "
						+ dateUpper;
				throw new ETPTypeDataException(msg);
			}
		}
		return typeDataDefinition.convertTo(source, "default", byReference,
				Locale.getDefault(), map);
	}

}
