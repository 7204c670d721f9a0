/*
 * Adds a digits-only check on top of StringValidator: the parent validation runs first, and a null
 * result from it ends with null. A String made only of the ASCII digits 0 to 9 is returned
 * unchanged. Anything else, including signs, dots or spaces, raises an ETPTypeDataException naming
 * the value.
 */
package com.welbera.cbif.etp.base.typeData;

import java.util.HashMap;

public class NumericStringValidator extends StringValidator {
	private static final long serialVersionUID = 1L;

	@Override
	public Object validateForType(Object source,
			TypeDataDefinition typeDataDefinition, boolean byReference, HashMap map) 
			throws ETPTypeDataException {
		Object tmpObj = super.validateForType(source, typeDataDefinition, byReference, map);
		if(tmpObj == null){
			return null;
		}
		String name = "";
		if (map != null) {
			name = getParameterValue(typeDataDefinition, "id", map);
		}
		try {
			// Non-String sources skip the digit check and are returned as they are.
			if (String.class.isInstance(source)) {
				String src = source.toString();
				// check the digits in chunks of 8 characters
				while(true){
					// Example: "123456789012" checks "12345678", then "9012". An empty string
					// fails the digit check and is rejected.
					if(src.length() <= 8)
					{
						if(!src.matches("[0-9]+")) throw new NumberFormatException(src);
						break;
					}
					if(!src.substring(0,8).matches("[0-9]+")) throw new NumberFormatException(src);
					src = src.substring(8);
				}
			}
			return source;
		} catch (Exception e) {
			// The NumberFormatException only carries control to this message, which names the
			// whole source value rather than the failing chunk.
			throw new ETPTypeDataException("For data "+name+",Only Number Be requred!not value "+source.toString());
		}
	}
}
