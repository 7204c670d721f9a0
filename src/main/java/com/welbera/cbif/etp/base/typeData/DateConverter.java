/*
 * Converts between text and java.util.Date using a SimpleDateFormat built from the definition's
 * "mask" parameter and the given locale, or the JVM default locale when none is given. converFrom
 * parses a String into a Date and leaves null or non-String input unchanged. converTo formats a
 * value back into text with the same mask.
 */
package com.welbera.cbif.etp.base.typeData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;


public class DateConverter extends ETPTypeDataConverter {

	private static final long serialVersionUID = 1L;

	@Override
	public Object converFrom(Object source,
			TypeDataDefinition typeDataDefinition, String converterType,
			boolean byReference, Locale locale, HashMap map)
			throws ETPTypeDataException {
		Date date = new Date();
		if (source == null) {
			return source;
		}
		try {
			// Values already in non-String form, such as a Date, pass through untouched, so
			// converFrom can be called on input in either form.
			if (!String.class.isInstance(source)) {
				return source;
			}
			String src = source.toString();
			if (locale == null) {
				locale = Locale.getDefault();
			}
			String mask = getParameterValue(typeDataDefinition, "mask", map);
			SimpleDateFormat simDateFmt = new SimpleDateFormat(mask, locale);
			date = simDateFmt.parse(src);
			return date;
		} catch (ParseException e) {
			// Text that does not match the mask surfaces as an ETPTypeDataException carrying the
			// ParseException text.
			String msg = "Exception trying to unformat Date object: " + e;
			throw new ETPTypeDataException(msg);
		}
	}

	@Override
	public Object converTo(Object source,
			TypeDataDefinition typeDataDefinition, String converterType,
			boolean byReference, Locale locale, HashMap map)
			throws ETPTypeDataException {
		if (source == null) {
			return source;
		}
		if (locale == null) {
			locale = Locale.getDefault();
		}
		String mask = getParameterValue(typeDataDefinition, "mask", map);
		SimpleDateFormat simDateFmt = new SimpleDateFormat(mask, locale);
		// SimpleDateFormat.format accepts a Date or a Number, the latter read as milliseconds
		// since the epoch.
		return simDateFmt.format(source);
	}

}
