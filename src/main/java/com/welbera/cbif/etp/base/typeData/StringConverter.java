/*
 * Converts an inbound string for a type definition. A null source becomes empty, and when a
 * fixLength parameter is present the value is cut or padded to that many bytes of the platform
 * default charset. The fixLength, padChar, alignment and trunc parameters come from
 * getParameterValue over the definition and map, and cutToBytes trims on code-point boundaries.
 * converTo returns the value unchanged.
 */
package com.welbera.cbif.etp.base.typeData;

import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class StringConverter extends ETPTypeDataConverter
{
  private static final long serialVersionUID = 1L;

  public Object converFrom(Object source, TypeDataDefinition typeDataDefinition,
      String converterType, boolean byReference, Locale locale, HashMap map) throws ETPTypeDataException
  {
    //增加简单的字符长度作消处理扩展
    String fixLength = getParameterValue(typeDataDefinition, "fixLength", map);
    String padChar = getParameterValue(typeDataDefinition, "padChar", map);
    String alignment = getParameterValue(typeDataDefinition, "alignment", map);
    String src = (String) source;

    if (source == null)
    {
      src = "";
    }

    if (fixLength != null)
    {
      // fixLength must be numeric, since Integer.parseInt throws NumberFormatException otherwise;
      // length is measured in bytes, not characters.
      int fixLenInt = Integer.parseInt(fixLength);
      byte[] tmpByte = src.getBytes();
      String trunc = getParameterValue(typeDataDefinition, "trunc", map);

      // Truncation needs trunc=true and an alignment of left or right; with any other alignment an
      // over-long value falls through to the final return unchanged.
      if (trunc != null && "true".equalsIgnoreCase(trunc))
      {
        if (tmpByte.length > fixLenInt)
        {
          // left keeps the start of the string and right keeps its end, so "abcdef" cut to 4 bytes
          // gives "abcd" or "cdef".
          if ("left".equalsIgnoreCase(alignment))
              return cutToBytes(src, fixLenInt, true);
        	  
          else if ("right".equalsIgnoreCase(alignment))
              return cutToBytes(src, fixLenInt, false);
        }
      }

      if (padChar != null && alignment != null)
      {
        if (tmpByte.length < fixLenInt)
        {
          // The pad run is fixLength copies of padChar, so it is always at least as long as the
          // gap to fill.
          String tmp = "";
          for (int i = 0; i < fixLenInt; i++)
          {
            tmp += padChar;
          }

          // left pads in front and keeps the last fixLength bytes, so "ab" with length 5 and pad
          // "0" gives "000ab"; right gives "ab000".
          if ("left".equalsIgnoreCase(alignment))
          {
            tmpByte = (tmp + src).getBytes();
            return new String(tmpByte,tmpByte.length - fixLenInt,fixLenInt);
          }
          else if ("right".equalsIgnoreCase(alignment))
          {
            tmpByte = (src + tmp).getBytes();
            return new String(tmpByte,0,fixLenInt);
          }
          else
            return src;
        }
      }
    }

    return src;
  }

  // Drops one code point at a time from the end (keepStart) or the front until the remaining
  // substring encodes to at most maxBytes bytes, so surrogate pairs are never split; it re-encodes
  // the substring on every pass.
  private static String cutToBytes(String s, int maxBytes, boolean keepStart)
  {
    int begin = 0;
    int end = s.length();
    while (end > begin && s.substring(begin, end).getBytes().length > maxBytes)
    {
      if (keepStart)
        end = s.offsetByCodePoints(end, -1);
      else
        begin = s.offsetByCodePoints(begin, 1);
    }
    return s.substring(begin, end);
  }

  public Object converTo(Object source, TypeDataDefinition typeDataDefinition, String convertType,
      boolean byReference, Locale locale, HashMap typeDataMap) throws ETPTypeDataException
  {
    return source;
  }
}
