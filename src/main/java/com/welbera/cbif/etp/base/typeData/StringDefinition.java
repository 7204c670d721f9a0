/*
 * Type definition for string data: it reports java.lang.String as the implementing class, and
 * because strings are immutable, clone hands back the same reference.
 */
package com.welbera.cbif.etp.base.typeData;

import com.welbera.cbif.etp.base.ETPConstance;

/**
 * description: 定义String类型
 */
public class StringDefinition extends ETPTypeDataDefinition
{

  private static final long serialVersionUID = 1L;

  public StringDefinition()
  {
  }

  public Class getImplClass()
  {
    try
    {
      return java.lang.Class.forName("java.lang.String");
    }
    catch (ClassNotFoundException e)
    {
      // A lookup failure is reported to the monitor and the method then returns null.
      ETPConstance.sendMessageToMonitor(e);
    }

    return null;
  }

  public Object clone(Object sourceObj)
  {
    return sourceObj;
  }
}
