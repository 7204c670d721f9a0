/*
 * Validates a string against the minLength, maxLength and regex parameters of its type definition.
 * It throws ETPTypeDataException at the first rule that fails and otherwise returns the source
 * unchanged. A null value passes without checks, and a non-String value is reported through the
 * ClassCastException handler. The id parameter names the data element in messages.
 */
package com.welbera.cbif.etp.base.typeData;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * description: 声明String类型及其应用测试定义
 */
public class StringValidator extends ETPTypeDataValidator {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings({ "rawtypes" })
    public Object validateForType(Object source, TypeDataDefinition typeDefn, boolean isGlobal,
            HashMap typeDataMap) throws ETPTypeDataException {
        String name = "";
        // The element name is looked up only when a map is given; without one, messages end with
        // an empty name.
        if (typeDataMap != null) {
        	name = getParameterValue(typeDefn, "id", typeDataMap);
        }
        try {
            String src = (String) source;
            if (src == null) {
                return source;
            }

            String minLength = getParameterValue(typeDefn, "minLength", typeDataMap);
            String maxLength = getParameterValue(typeDefn, "maxLength", typeDataMap);
            // Equal bounds mean an exact length, so min 4 and max 4 reject both "abc" and "abcde"
            // with the exact-length message; lengths here count UTF-16 chars, not bytes.
            if (minLength != null && maxLength != null && minLength.equals(maxLength)) {
                int len;
                len = src.length();

                if (len != (Integer.valueOf(minLength)).intValue()) {
                    throw new ETPTypeDataException("String[" + src
                        + "] must have exactly a certain length[" + minLength
                        + "] of characters in DataElement " + name);
                }
            } else if (minLength != null) {
                int len;
                len = src.length();

                if (len < (Integer.valueOf(minLength)).intValue()) {
                    throw new ETPTypeDataException("String len[" + src.length()
                        + "] cannot be shorter than a minimum length[" + minLength
                        + "] in DataElement " + name);
                }
            }
            // The maximum is checked even after the exact-length case, where it can no longer
            // fail.
            if (maxLength != null) {
                int len;
                len = src.length();

                if (len > (Integer.valueOf(maxLength)).intValue()) {
                    throw new ETPTypeDataException("String len[" + src.length()
                        + "] cannot be longer than a maximum length[" + maxLength
                        + "] in DataElement " + name);
                }
            }
            String regex = getParameterValue(typeDefn, "regex", typeDataMap);
            if (regex != null) {
                // matches() requires the whole string to fit the pattern, not just a part of it;
                // the pattern is compiled on every call.
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(src);
                if (m.matches() != true) {
                    throw new ETPTypeDataException("String[" + src
                        + "] can not match the regex [" + regex + "].");
                }
            }

            return source;
        } catch (ClassCastException e) {
            throw new ETPTypeDataException("in DataElement " + name
                + " ,object to validate should be an instance of String. Object to validate = "
                + source);
        }
    }
}
