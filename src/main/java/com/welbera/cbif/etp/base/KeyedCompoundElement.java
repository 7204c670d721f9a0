package com.welbera.cbif.etp.base;

import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyedCompoundElement extends CompoundElement
{

  private static final long serialVersionUID = -4142852306099505264L;
  protected ArrayList<String> elementNames = new ArrayList<String>();
  
  protected HashMap<String,DataElement> datas = new HashMap<String,DataElement>();
  
  protected HashMap<String,CompoundElement> refColls = new HashMap<String,CompoundElement>();

  public KeyedCompoundElement()
  {
    setTagName("kColl");
  }

  public KeyedCompoundElement(String name) throws ETPException
  {
    super(name);
    setTagName("kColl");
  }

  /**
   * Add a element to collection.
   * 
   * @param element
   *          ETPObject object to add.
   * @exception ETPObjectExistException -Data element exist!
   * @exception ETPInvalidParamException -Adding a not collections element to
   *              collections.
   * @see ETPObject be added element must be DataElement or CompoundElement.
   */
  public void addElement(ETPObject element) throws ETPObjectExistException,
      ETPInvalidParamException
  {
    addElement((DataElement) element);
  }

  /**
   * Add a element to collection.
   * 
   * @param dataElement
   *          DataElement object to add.
   * @exception ETPObjectExistException -Data element exist!
   */
  public void addElement(DataElement dataElement)
      throws ETPObjectExistException
  {
    addElement(-1, dataElement);
  }

  /**
   * Add a element to collection.
   * 
   * @param elementName
   *          data element name, 
   *          if the name like ['parent.son'],
   *          we will create a kcoll named parent with a member
   *          named son in it.
   * @param elementValue
   *          element value.
   * @exception ETPObjectExistException
   * @exception ETPTypeDataException
   */
  public void addElement(String elementName, Object elementValue)
      throws ETPObjectExistException, ETPTypeDataException
  {
    // A leading dot (index 0) is not a path separator, so a name like ".x" becomes a single field.
    // For "a.b.c" the recursion creates kColl "a", then kColl "b" inside it, then field "c".
    if (elementName.indexOf(".") > 0)
    {
      int index = elementName.indexOf(".");
      String subItemName = elementName.substring(0,index);
      KeyedCompoundElement subItem = null;
      // An existing sub collection that is not a KeyedCompoundElement fails the cast and leaves
      // subItem null. The dotted name is then stored as one field in this collection.
      if(refColls.containsKey(subItemName)){
        try{
          subItem = (KeyedCompoundElement)getElement(subItemName);
        }catch(Exception e){} 
      }else{
        subItem = new KeyedCompoundElement();
        subItem.setName(subItemName);
        addElement(subItem);
      }
      if(subItem != null){
        subItem.addElement(elementName.substring(index+1), elementValue);
        return;
      }
    }
    
      // Only the leaf name is trimmed; the sub collection names taken from before a dot are used
      // as given.
      DataElement aElement = new DataElement();
      aElement.setName(elementName.trim());
      aElement.setValue(elementValue);
      addElement(aElement);
    
  }

  /**
   * Get a element in CompoundElement by name. A dotted name like
   * 'parent.son' is looked up in the sub collection 'parent'.
   * 
   * @param elementName
   *          elementName name of element.
   * @return DataElement object.
   * @exception ETPObjectNotFoundException
   *              -Data element [" + elementName + "] not defind in " +
   *              getName()
   */
  public DataElement getElement(String elementName)
      throws ETPObjectNotFoundException
  {
    try
    {
      // Only the first dot splits the name. The rest, for example "b.c" from "a.b.c", is resolved
      // by the sub collection, which may split it again.
      int index = elementName.indexOf(".");
      if (index == -1)
      {
        // Plain fields are looked up before sub collections.
        DataElement de = datas.get(elementName);
        if (de ==  null)
        {
          de = refColls.get(elementName);
        }
        if(de != null){
          return de;
        }
        throw new ETPObjectNotFoundException("Data element ["
            + elementName + "] not defind in " + getName());
      }
      String collName = elementName.substring(0, index);
      String dataName = elementName.substring(index + 1);
      CompoundElement temp = (CompoundElement)refColls.get(collName);
      return temp.getElementAt(dataName);
    }
    catch (Exception e)
    {
      // Any failure is reported as not found. This includes a missing sub collection, which fails
      // with a NullPointerException.
      throw new ETPObjectNotFoundException(
          "Data element [" + elementName + "] not defind in "
              + getName());
    }

  }

  /**
   * Get a element in CompoundElement by name.
   * 
   * @param elementName
   *          element's name.
   * @return DataElement object.
   * @exception ETPObjectNotFoundException
   *              -Data element [" + elementName + "] not defind in " +
   *              getName()
   * @see #getElement(String elementName)
   */
  public DataElement getElementAt(String elementName)
      throws ETPObjectNotFoundException
  {
    return getElement(elementName);
  }

  /**
   * Get the value of the element at 'index'.
   * 
   * @param index
   *          index of element.
   * @return Object object.
   * @exception ETPObjectNotFoundException
   *              - Element [" + index + "] not found in " + getName()
   */
  public Object getValueAt(int index) throws ETPObjectNotFoundException
  {
    DataElement dataElement = this.getElementAt(index);
    if (dataElement != null)
    {
      return dataElement.getValue();
    }
    return null;
  }

  /**
   * Get the element at 'index'.
   * 
   * @param index
   *          index of element.
   * @return DataElement object.
   * @exception ETPObjectNotFoundException
   *              - Element [" + index + "] not found in " + getName()
   */
  public DataElement getElementAt(int index)
      throws ETPObjectNotFoundException
  {
    // Only the upper bound is checked here.
    if (index >= size())
    {
      throw new ETPObjectNotFoundException("Element [" + index + "]"
          + "not found in " + getName());
    }
    String name = (String) elementNames.get(index);
    DataElement de = datas.containsKey(name) ? datas.get(name) : refColls.get(name);
    return de != null ? de : getElementAt(name);
  }

  /**
   * Remove the element 'elementName' from the CompoundElement if it exist.
   * 
   * @param elementName
   *          data element to remove.
   * @return removed DataElement object.
   * @exception ETPObjectNotFoundException
   *              data element [" + elementName + "] not defind in " +
   *              getName().
   */
  public DataElement removeElementAt(String elementName)
      throws ETPObjectNotFoundException
  {
    // The whole name is matched before any dot is split. This lets a field whose own name contains
    // a dot be removed directly.
    if (datas.containsKey(elementName))
    {
      removeElementName(elementName);
      return (DataElement) datas.remove(elementName);
    }
    if (refColls.containsKey(elementName))
    {
      removeElementName(elementName);
      return (CompoundElement) refColls.remove(elementName);
    }
    
    // The dotted path is resolved one level at a time. Each level removes the name from its own
    // order list and map.
    if(elementName.indexOf(".")>-1){
      int index = elementName.indexOf(".");
      
      String collName = elementName.substring(0, index);
      String dataName = elementName.substring(index + 1);
      CompoundElement temp = (CompoundElement)refColls.get(collName);
      if(temp == null){
        throw new ETPObjectNotFoundException("Data element [" + collName
            + "] not defind in " + getName());
      }
      else{
        return temp.removeElementAt(dataName);
      }
    }

    throw new ETPObjectNotFoundException("Data element [" + elementName
        + "] not defind in " + getName());
  }

  private void removeElementName(String elementName)
  {
    if (elementNames.contains(elementName))
    {
      elementNames.remove(elementName);
    }
  }

  /**
   * Retrieves the object 'elementName' that exist then return the value of
   * the object. For a collection the collection itself is returned.
   * 
   * @param elementName
   *          data element name.
   * @return Object element's value.
   * @throws ETPObjectNotFoundException
   *           data element [" + elementName + "] not defind in " +
   *           getName()
   */
  public Object getValueAt(String elementName)
      throws ETPObjectNotFoundException
  {

    // A plain field yields its value, but a sub collection yields the collection object itself.
    try
    {
      int index = elementName.indexOf(".");
      if (index == -1)
      {
        DataElement de = datas.get(elementName);
        if (de ==  null)
        {
          de = refColls.get(elementName);
          if(de != null){
            return de;
          }
          throw new ETPObjectNotFoundException("Data element ["
              + elementName + "] not defind in " + getName());
        }
        return de.getValue();
      }
      String collName = elementName.substring(0, index);
      String dataName = elementName.substring(index + 1);
      CompoundElement temp = (CompoundElement)refColls.get(collName);
      return temp.getValueAt(dataName);
    }
    catch (Exception e)
    {
      throw new ETPObjectNotFoundException(
          "Data element [" + elementName + "] not defind in "
              + getName());
    }

  }
  
  

  /**
   * Set the value to the DataElement that name is the name. if the data
   * element does not exist, an ETPObjectNotFoundException is thrown.
   * 
   * @param name
   *          data element's name.
   * @param value
   *          value.
   * @exception ETPObjectNotFoundException
   *              -data element [" + name + "] not defind in " +
   *              getName()
   * @see CompoundElement#setValueAt(String name, Object value)
   */
  public void setValueAt(String name, Object value)
      throws ETPObjectNotFoundException
  {
    // An undotted name is only looked up among plain fields. A sub collection name therefore fails
    // and is reported as not found, as is any exception from setValue.
    try
    {
      int index = name.indexOf(".");
      if (index == -1)
      {
        ((DataElement) datas.get(name)).setValue(value);
      }
      else
      {
        String collName = name.substring(0, index);
        String dataName = name.substring(index + 1);
        ((CompoundElement) refColls.get(collName)).setValueAt(
            dataName, value);
      }
    }
    catch (Exception e)
    {
      throw new ETPObjectNotFoundException("Data element [" + name
          + "] not defind in " + getName());
    }
  }

  /**
   * Return number of the element in the collection.
   * 
   * @return int.
   */
  public int size()
  {
    return elementNames.size();
  }

  /**
   * Return whether an element exist by the elementName.
   * 
   * @param name
   *          element's name.
   * @return boolean .
   */
  public boolean containElement(String name)
  {
    // Membership is judged by the order list, so it agrees with size() and index access rather
    // than with the maps.
    return elementNames.contains(name);
  }

  /** To String */
  public String toString(int tabCount)
  {
    StringBuffer sb = new StringBuffer("");
    // tempTab keeps the opening indent so the closing tag lines up with it. With tabCount 1 the
    // tag starts with one tab and children get two.
    String tempTab = "";
    for (int i = 0; i < tabCount; i++)
    {
      sb.append("\t");
      tempTab = sb.toString();
    }
    sb.append("<");
    sb.append(tagName);
    if (this.getName() != null)
    {
      sb.append(" ");
      sb.append("id= \"");
      sb.append(this.getName());
      sb.append("\"");
    }
    sb.append(">\n");
    tabCount++;

    for (int i = 0; i < elementNames.size(); i++)
    {
      DataElement dataElement = (DataElement) datas
          .get((String) elementNames.get(i));
      if (dataElement == null)
      {
        dataElement = (DataElement) refColls.get((String) elementNames
            .get(i));
      }
      // Every listed name must be present in one of the two maps, or this dereference fails.
      sb.append(dataElement.toString(tabCount));
    }
    sb.append(tempTab);
    sb.append("</");
    sb.append(tagName);
    sb.append(">\n");
    return sb.toString();
  }

  /**
   * Returns the names of the elements of this element.
   * 
   * @return ArrayList.
   */
  public ArrayList<String> getElementNames()
  {
    // This is the live list, not a copy. Changing it directly puts the order out of step with
    // datas and refColls.
    return elementNames;
  }

  /**
   * Insert data elements to the kcoll.
   * @param index the index at which the data element be inserted.
   * @param dataElement the data element.
   */
  public void addElement(int index, DataElement dataElement)
      throws ETPObjectExistException
  {
    String elementName = dataElement.getName();
    // Compound elements go into refColls and plain ones into datas. The duplicate check only looks
    // at the map the element goes into.
    if(CompoundElement.class.isInstance(dataElement))
    {
      if(refColls.containsKey(elementName))
      {
        throw new ETPObjectExistException("Data element ["
            + elementName + "] exist!");
      }
      else
      {
        refColls.put(elementName, (CompoundElement)dataElement);
      }
    }
    else
    {
      if(datas.containsKey(elementName))
      {
        throw new ETPObjectExistException("Data element ["
            + elementName + "] exist!");
      }
      else
      {
        datas.put(elementName, dataElement);
      }
    }

    // The maps are updated before the name list. ArrayList rejects an index below 0 or above size,
    // so -1 or an out-of-range index appends the name at the end.
    try
    {
      elementNames.add(index, elementName);
    }
    catch (IndexOutOfBoundsException e)
    {
      elementNames.add(elementName);
    }
  }

  /**
   * Remove the element at 'index'.
   * @param index
   *          index of element.
   * @return removed DataElement object.
   */
  public DataElement removeElementAt(int index)
  {
    // An out-of-range index throws IndexOutOfBoundsException from the list before either map is
    // touched.
    String dataName = (String) elementNames.remove(index);
    if(datas.containsKey(dataName))
    {
      return datas.remove(dataName);
    }
    else
    {
      return refColls.remove(dataName);
    }
  }

}
