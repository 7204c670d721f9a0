/*
 * Base class for services built from an XML DOM node and written back out as XML.
 * instantiatedObject copies the node name and its id, type, alias, singleton and isAutoStart
 * attributes into fields. toString rebuilds the element from those fields, adding attribute and
 * child text supplied by subclasses. clone asks the object factory for a fresh service by original
 * name and copies name, alias and type onto it. Indentation depth is a static counter shared by
 * every instance, so rendering is serialized on the class lock.
 */
package com.welbera.cbif.etp.base;

import com.welbera.cbif.util.StringUtil;

import org.w3c.dom.Node;

public abstract class Service extends ETPObject
{

  private String alias = null;

  private String type = null;

  private boolean isSingleton = false;

  private boolean isAutoStart = false;
  
  private boolean isStarted = false;

  /**
   * Current indentation depth used only by toString; because it is static, nested services
   * rendered through getChildElementStr see the depth their parent set.
   */
  protected static int tabCount = 0;

  private static final long serialVersionUID = -130609901915018774L;

  protected Service()
  {
    super();
  }

  public abstract void addElement(ETPObject element) throws ETPException;

  public abstract void close() throws ETPException;

  /**
   * This base version does no work in either branch and never sets isStarted, so a started state
   * is recorded only through setStarted.
   */
  public void start() throws ETPException
  {
    if (isSingleton && isStarted())
    {
      return;
    }
  }

  public ETPObject instantiatedObject(Node node) throws ETPException
  {

    try
    {
      // Any failure below, including the missing id exception, is thrown to the caller as an
      // ETPException.
      this.setTagName(node.getNodeName());
      // A null, empty or whitespace-only id aborts before any other attribute is read, though the
      // tag name has already been changed by then.
      String name = getNodeAttributeValue(node, "id");
      if (name == null || "".equals(name.trim()))
      {
        throw new ETPException("Service Initial Exception", "Service:instantiatedObject()", 
                                "服务参数[id]不能为空。");
      }
      this.setName(name);
      this.setType(getNodeAttributeValue(node, "type"));
      this.setAlias(getNodeAttributeValue(node, "alias"));
      // Only a case-insensitive "true" enables the flag; any other value, or null, leaves it
      // false.
      this.setSingleton("true".equalsIgnoreCase(getNodeAttributeValue(node,
          "singleton")));
      this.setAutoStart("true".equalsIgnoreCase(getNodeAttributeValue(node,
          "isAutoStart")));
    }
    catch (ETPException e)
    {
      // ETPException is rethrown as is, so the missing-id message is not wrapped again by the
      // generic handler below.
      throw e;
    }
    catch (Exception e)
    {
      throw new ETPException("Service Initial Exception", "Service:instantiatedObject()",
                              String.valueOf(e));
    }
    return this;
  }

  /**
   * @return Returns the alias.
   */
  public String getAlias()
  {
    return alias;
  }

  /**
   * @param alias
   *            The alias to set.
   */
  public void setAlias(String alias)
  {
    this.alias = alias;
  }

  /**
   * @return Returns the type.
   */
  public String getType()
  {
    return type;
  }

  /**
   * @param type
   *            The type to set.
   */
  public void setType(String type)
  {
    this.type = type;
  }

  public Service clone()
  {
    // The new instance comes from the factory, so isSingleton, isAutoStart and isStarted are not
    // copied from this object and keep whatever the factory's instance holds.
    Service service = ETPObjectFactory.getETPObjectFactory().getService(
        this.getOrigName());
    service.setName(this.getName());
    service.setAlias(this.getAlias());
    service.setType(this.getType());
    service.setOrigName(this.getOrigName());
    return service;
  }

  /**
   * @return whether the service is a singleton.
   */
  public boolean isSingleton()
  {
    return isSingleton;
  }

  /**
   * @param isSingleton
   *            The isSingleton to set.
   */
  public void setSingleton(boolean isSingleton)
  {
    this.isSingleton = isSingleton;
  }

  public String toString()
  {
    // The lock is on the class because tabCount is static; a nested toString on the same thread
    // re-enters it, since intrinsic locks are reentrant.
    synchronized (Service.class)
    {
    StringBuffer sb = new StringBuffer("");

    for (int i = 0; i < tabCount; i++)
    {
      sb.append("\t");
    }
    sb.append("<");
    sb.append(tagName);
    if (this.getName() != null)
    {
      sb.append(" id=\"");
      sb.append(this.getName());
      sb.append("\"");
    }
    if (this.getAlias() != null)
    {
      sb.append(" ");
      sb.append("alias");
      sb.append("=\"");
      sb.append(this.getAlias());
      sb.append("\"");
    }
    if (this.getType() != null)
    {
      sb.append(" ");
      sb.append("type");
      sb.append("= \"");
      sb.append(this.getType());
      sb.append("\"");
    }
    if (this.isSingleton())
    {
      sb.append(" ");
      sb.append("singleton");
      sb.append("=\"");
      sb.append("true");
      sb.append("\"");
    }
    if (this.isAutoStart)
    {
      sb.append(" ");
      sb.append("isAutoStart");
      sb.append("=\"");
      sb.append("true");
      sb.append("\"");
    }
    String extendedAtrributeStr = this.getExtenedAttributeStr();
    if (!StringUtil.isNullorEmpty(extendedAtrributeStr))
    {
      sb.append(extendedAtrributeStr);
    }
    sb.append(">\n");
    // Children render one level deeper, and the finally block restores the depth even if
    // getChildElementStr throws. For example, at depth 0 the open tag has no tabs, children get
    // one tab, and the close tag is back at depth 0, matching the open tag.
    tabCount++;
    String childElementStr;
    try
    {
      childElementStr = getChildElementStr();
    }
    finally
    {
      tabCount--;
    }
    
    if (!StringUtil.isNullorEmpty(childElementStr))
    {
      sb.append(childElementStr);
    }
    for (int i = 0; i < tabCount; i++)
    {
      sb.append("\t");
    }
    sb.append("</");
    sb.append(this.getTagName());
    // Unlike the opening tag, the closing tag has no trailing newline.
    sb.append(">");
    return sb.toString();
    }
  }

  public abstract String getExtenedAttributeStr();

  public abstract String getChildElementStr();
  
  public boolean isAutoStart()
  {
    return isAutoStart;
  }

  public void setAutoStart(boolean isAutoStart)
  {
    this.isAutoStart = isAutoStart;
  }

  /**
   * @return the isStarted
   */
  public boolean isStarted()
  {
    return isStarted;
  }

  /**
   * @param isStarted the isStarted to set
   */
  public void setStarted(boolean isStarted)
  {
    this.isStarted = isStarted;
  }

}
