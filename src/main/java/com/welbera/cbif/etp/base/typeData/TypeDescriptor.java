package com.welbera.cbif.etp.base.typeData;

import com.welbera.cbif.etp.base.ETPInvalidParamException;
import com.welbera.cbif.etp.base.ETPObjectExistException;

import org.w3c.dom.Node;

/**
 * This interface provides the instance level definition information for the
 * system type. In addition, it provides a factory which creates instances of
 * data of the described type.
 * 
 */
public interface TypeDescriptor {

	/**
	 * Returns the name associated with this type.
	 * 
	 * @return The name associated with this type.
	 */
	public String getName();

	/**
	 * Returns the class that will be used to represent the object data.
	 * 
	 * @return The class that will be used to represent the object data.
	 */
	public Class getImplClass();

	/**
	 * Creates a TypeData object for this type (ie the properties specified for
	 * the type).
	 * 
	 * @param node
	 *            Node object for create type data.
	 * 
	 * @return A TypeData object for its type.
	 */
	public TypeData createTypeData(Node node)
			throws ETPObjectExistException, ETPTypeDataException, ETPInvalidParamException;

	/**
	 * Creates a new TypeData object for this type (ie. the properties specified
	 * for the type). 包括TypeDescriptor，数据类型的基础属性，TypeData实例对象
	 * 
	 * @param typeDataDefinition
	 *            A TypeDataDefinition object containing TypeDescription about
	 *            this type
	 * @param node
	 *            DOM Node object for creating type data.

	 * @return A TypeData object for its type.
	 */
	public TypeData createTypeData(TypeDataDefinition typeDataDefinition, Node node)
			throws ETPObjectExistException, ETPTypeDataException, ETPInvalidParamException;

	/**
	 * add a TypeDataDefinition object to this TypeDescriptor object.
	 * 
	 * @param typeDataDefinition
	 *            A TypeDataDefinition object to be added.
	 */
	public void addTypeDataDefinition(TypeDataDefinition typeDataDefinition);

	/**
	 * Returns a TypeDataDefinition via its name.
	 * 
	 * @param name
	 *            The name of the TypeDataDefinition object desired.
	 */
	public TypeDataDefinition getTypeDataDefinition(String name);

	/**
	 * Returns a TypeDataDefinition via its index. All data definitions must be
	 * looked-up by index in the order that they are placed in the
	 * TypeDescriptor.
	 * 
	 * @param index
	 *            The index of the TypeDataDefinition object desired.
	 */
	public TypeDataDefinition getTypeDataDefinition(int index);

	/**
	 * Returns the default TypeDataDefinition (the <typeDefault> tag) associated
	 * with a type. This setups up important characteristics of the type itself,
	 * fields such as the help information and validations.
	 * 
	 * @return A TypeDataDefinition object.
	 */
	public TypeDataDefinition getDefaultTypeDataDefinition();

	/**
	 * The <code>reset</code> method is used to return this TypeDescriptor
	 * object to its initial state.
	 * 
	 */
	public void reset();

}
