/*
 * Left-pads integer text with zeros to the width given by the "length" parameter. Null gives null,
 * non-String input and converTo return values unchanged.
 */
package com.welbera.cbif.etp.base.typeData;

import java.util.HashMap;
import java.util.Locale;


public class IntegerConverter extends ETPTypeDataConverter {

	private static final long serialVersionUID = 1L;


	public Object converFrom(Object source,
			TypeDataDefinition typeDataDefinition, String converterType,
			boolean byReference, Locale locale, HashMap map)
			throws ETPTypeDataException {
		if (source == null) {
			return null;
		}
		if (String.class.isInstance(source)) {
			String src = source.toString();
			String length = getParameterValue(typeDataDefinition, "length", map);
			// left-pad with zeros, keeping the last "length" characters
			if (length != null) {
				// A non-numeric length parameter throws NumberFormatException, which is not
				// wrapped here.
				int lengthInt = Integer.parseInt(length);
				String tmpAddStr = "";
				for (int i = 0; i < lengthInt; i++)
					tmpAddStr += "0";
				String tmp = tmpAddStr + src;
				// Example with length 5: "42" becomes "00042"; longer text keeps only its last
				// characters, so "1234567" becomes "34567".
				src = tmp.substring(tmp.length() - lengthInt);
			}
			return src;
		}
		return source;
	}

	@Override
	public Object converTo(Object source,
			TypeDataDefinition typeDataDefinition, String converterType,
			boolean byReference, Locale locale, HashMap map)
			throws ETPTypeDataException {
		return source;
	}

}
