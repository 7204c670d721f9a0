package com.welbera.cbif.etp.base;

import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;

/**
 * <p>Title:The root class of all of CompoundElement</p>
 * 
 */
public abstract class CompoundElement extends DataElement{
	/**
	 * No-argument form for subclasses. Unlike the named constructor, it declares no ETPException.
	 */
	protected CompoundElement(){
		super();
	}
	
	/**
	 * Construct a new CompoundElement with the given name.
	 * 
	 * @param name
	 *            the name of the DataElement
	 */
	public CompoundElement(String name) throws ETPException{
		// The name is handled by DataElement, whose constructor can throw ETPException.
		super(name);
	}
	
	/**
	 * Return the DataElement at which corresponds the given name.
	 * 
	 * @param elementName
	 * @return
	 * @throws ETPObjectNotFoundException
	 */
	public abstract DataElement getElementAt(String elementName) throws ETPObjectNotFoundException;
	
	/**
	 * Return the value of DataElement at which corresponds the given name.
	 * 
	 * @param elementName
	 * @return
	 * @throws ETPObjectNotFoundException
	 */
	public abstract Object getValueAt(String elementName) throws ETPObjectNotFoundException;
	
	/**
	 * Set the value into the DataElement at which corresponds the given name.
	 * 
	 * @param elementName  Name of DataElement
	 * @param newValue  New DataElement's value
	 * @throws ETPObjectNotFoundException
	 * @throws ETPTypeDataException
	 */
	public abstract void setValueAt(String elementName, Object newValue) throws ETPObjectNotFoundException,ETPTypeDataException;

	
	/**
	 * Remove the DataElement at which corresponds the given name.
	 * 
	 * @param elementName
	 * @return
	 * @throws ETPObjectNotFoundException
	 */
	public abstract DataElement removeElementAt(String elementName) throws ETPObjectNotFoundException;
	
	/**
	 * Add an DataElement at this CompoundElement by the given index
	 * 
	 * @param index DataElement's index
	 * @param element Added DataElement
	 * @throws ETPObjectExistException
	 */
	public abstract void addElement(int index, DataElement element) throws ETPObjectExistException;
	
	/**
	 * Remove the DataElement at this Container by the given index.
	 * 
	 * @param index DataElement's index
	 * @return Removed DataElement Object
	 */
	public abstract DataElement removeElementAt(int index);
}
