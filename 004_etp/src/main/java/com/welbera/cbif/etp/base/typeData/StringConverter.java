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
      int fixLenInt = Integer.parseInt(fixLength);
      byte[] tmpByte = src.getBytes();
      String trunc = getParameterValue(typeDataDefinition, "trunc", map);

      if (trunc != null && "true".equalsIgnoreCase(trunc))
      {
        if (tmpByte.length > fixLenInt)
        {
          if ("left".equalsIgnoreCase(alignment))
              return new String(tmpByte,0,fixLenInt);
        	  
          else if ("right".equalsIgnoreCase(alignment))
              return new String(tmpByte,tmpByte.length - fixLenInt,fixLenInt);
        }
      }

      if (padChar != null && alignment != null)
      {
        if (src.length() < fixLenInt)
        {
          String tmp = "";
          for (int i = 0; i < fixLenInt; i++)
          {
            tmp += padChar;
          }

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

  public Object converTo(Object source, TypeDataDefinition typeDataDefinition, String convertType,
      boolean byReference, Locale locale, HashMap typeDataMap) throws ETPTypeDataException
  {
    return source;
  }
}
