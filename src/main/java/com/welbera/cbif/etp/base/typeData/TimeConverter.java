/*
 * Converter for time values that applies no conversion: both converFrom and converTo return the
 * source object as given and ignore the definition, locale, convert type and map.
 */
package com.welbera.cbif.etp.base.typeData;

import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings({ "rawtypes", "unused" })
public class TimeConverter extends ETPTypeDataConverter
{

  private static final long serialVersionUID = 1L;

  public Object converFrom(Object source, TypeDataDefinition typeDataDefinition,
      String convertType, boolean asRref, Locale locale, HashMap typeDataMap) throws ETPTypeDataException
  {
    return source;
  }

  public Object converTo(Object source, TypeDataDefinition typeDataDefinition,
      String convertType, boolean asRref, Locale locale, HashMap typeDataMap) throws ETPTypeDataException
  {
    return source;
  }
}
