/*
 * Normalises numeric text for a Double field by reshaping it around the decimal point, driven by
 * the optional decimalLen, integerLen and delDot parameters, applied in that order. The result
 * stays a String, and converTo returns values unchanged. Null and non-String input pass through,
 * and any failure inside becomes an ETPTypeDataException.
 */
package com.welbera.cbif.etp.base.typeData;

import java.util.HashMap;
import java.util.Locale;


public class DoubleConverter extends ETPTypeDataConverter {

	private static final long serialVersionUID = 1L;


	public Object converFrom(Object source,
			TypeDataDefinition typeDataDefinition, String converterType,
			boolean byReference, Locale locale, HashMap map)
			throws ETPTypeDataException {
		String name = "";
		if (map != null) {
			name = getParameterValue(typeDataDefinition, "id", map);
		}
		try {
			if (source == null) {
				return source;
			}
			if (!String.class.isInstance(source)) {
				return source;
			}
			String src = source.toString();
			String decimalLen = getParameterValue(typeDataDefinition,
					"decimalLen", map);
			int index = -1;
			// pad or cut the fraction to decimalLen digits
			if (decimalLen != null) {
				int decInt = Integer.parseInt(decimalLen);
				String tmpAddStr = "";
				for (int i = 0; i < decInt; i++)
					tmpAddStr += "0";
				index = src.indexOf(".");
				// Without a dot, a dot and decInt zeros are appended, e.g. decimalLen 2 turns "3"
				// into "3.00".
				if (-1 == index) {
					src += "." + tmpAddStr;
				} else {
					String tmp = src.substring(index + 1) + tmpAddStr;
					// Zeros are appended before cutting, so with decimalLen 2 "3.14159" becomes
					// "3.14" and "3.1" becomes "3.10".
					src = src.substring(0, index + 1) + tmp.substring(0, decInt);
				}
			}
			String integerLen = getParameterValue(typeDataDefinition,
					"integerLen", map);
			// left-pad the integer part with zeros to integerLen digits
			if (integerLen != null) {
				int lenInt = Integer.parseInt(integerLen);
				String tmpAddStr = "";
				for (int i = 0; i < lenInt; i++)
					tmpAddStr += "0";
				index = src.indexOf(".");
				if (-1 == index) {
					String tmp = tmpAddStr + src;
					// Example with integerLen 4: "42" becomes "0042"; a longer integer part is cut
					// from the left, so "123456" becomes "3456".
					src = tmp.substring(tmp.length() - lenInt);
				} else {
					String tmp = tmpAddStr + src.substring(0, index);
					// The fraction, dot included, is kept as is, so "42.50" with integerLen 4
					// becomes "0042.50".
					src = tmp.substring(tmp.length() - lenInt) + src.substring(index);
				}
			}
			String delDot = getParameterValue(typeDataDefinition,
					"delDot", map);
			if (delDot != null && "true".equals(delDot)) {
				index = src.indexOf(".");
				if (index != -1) {
					// Only the first dot is removed, so "0042.50" becomes "004250".
					src = src.substring(0, index) + src.substring(index + 1);
				}
			}
			
			

			return src;
		} catch (Exception e) {
			// Any exception above, such as NumberFormatException from a non-numeric length
			// parameter, is reported with this same message.
			throw new ETPTypeDataException("For data "+name+",Only number are allowed!");
		}
	}

	@Override
	public Object converTo(Object source,
			TypeDataDefinition typeDataDefinition, String converterType,
			boolean byReference, Locale locale, HashMap map)
			throws ETPTypeDataException {
		return source;
	}

}
