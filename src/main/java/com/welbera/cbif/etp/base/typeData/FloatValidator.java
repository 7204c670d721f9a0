/*
 * Checks that a String parses as a Float and lies within optional lowerLimit and upperLimit
 * parameters, returning the original String untouched. Null is returned as null without checks.
 */
package com.welbera.cbif.etp.base.typeData;

import java.util.HashMap;


public class FloatValidator extends ETPTypeDataValidator {

	private static final long serialVersionUID = 1L;

	public Object validateForType(Object source,
			TypeDataDefinition typeDataDefinition, boolean byReference,
			HashMap map) throws ETPTypeDataException {
		String name = "";
		String  msg = "";
		if (source == null) {
			return null;
		}
		name = getParameterValue(typeDataDefinition, "id", map);
		try {
			// Only String input is accepted; other types fail the cast and, like unparseable text,
			// end in the not-a-Float message.
			Float src = new Float((String) source);
			String lowerLim = getParameterValue(typeDataDefinition,
					"lowerLimit", map);
			String upperLim = getParameterValue(typeDataDefinition,
					"upperLimit", map);
			// Both checks are strict, so a value equal to a limit passes; an unparseable limit
			// reaches the generic catch.
			boolean compareToLow = lowerLim != null && (src < Float.valueOf(lowerLim));
			boolean compareToUpper = upperLim != null && (src > Float.valueOf(upperLim));
			if (lowerLim != null && compareToLow) {
				msg = "For data "+name +" ,Float cannot be less than " + lowerLim;
				throw new ETPTypeDataException(msg);
			}
			if (upperLim != null && compareToUpper) {
				msg = "For data "+name+" ,Float cannot be more than " + upperLim;
				throw new ETPTypeDataException(msg);
			}
			return source;
		} catch (ETPTypeDataException e) {
			// Range errors are passed on unchanged rather than being replaced by the type message
			// below.
			throw e;
		} catch (Exception e) {
			msg = "For data "+name+" ,Object " + source + " should be an instance of Float";
			throw new ETPTypeDataException(msg);
		}

	}
}
