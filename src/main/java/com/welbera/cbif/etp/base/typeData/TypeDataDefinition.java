package com.welbera.cbif.etp.base.typeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * This interface provides the definition of the expected input and output data
 * for a type such as patterns, data restrictions, help, etc.
 * 
 */
public interface TypeDataDefinition {
	/**
	 * Returns the name associated with this type.
	 * 
	 * @return The name associated with this type.
	 */
	public String getName();

	/**
	 * Returns the Class that implements the instances of the data this
	 * TypeDataDefinition represents.
	 * 
	 * @return The Class that implements the instances of the data this
	 *         TypeDataDefinition represents.
	 * @exception ETPTypeDataException
	 *                if a data type exception occurs.
	 */
	public Class getImplClass() throws ETPTypeDataException;

	/**
	 * Set the TypeDescriptor that this TypeDataDefinition is associated with.
	 * 
	 * @param typeDescriptor
	 *            The TypeDescriptor that this TypeDataDefinition is associated
	 *            with.
	 * @see #getTypeDescriptor()
	 */
	public void setTypeDescriptor(TypeDescriptor typeDescriptor);

	/**
	 * Returns the TypeDescriptor that this TypeDataDefinition is associated
	 * with.
	 * 
	 * @return The TypeDescriptor that this TypeDataDefinition is associated
	 *         with.
	 * @see #setTypeDescriptor(TypeDescriptor typeDescriptor)
	 */
	public TypeDescriptor getTypeDescriptor();

	/**
	 * 返回数据转换定义实现列表
	 * 
	 * @return ArrayList object containing the list of converters defined.
	 */
	public ArrayList<TypeDataConverter> getTypeDataConverters();

	/**
	 * Returns the converter for the given converterType.
	 * 
	 * @return The converter for the given converterType.
	 */
	public TypeDataConverter getTypeDataConverter(String converterType);

	/**
	 * Returns the associated validator.
	 * 
	 * @return The associated validator.
	 */
	public TypeDataValidator getTypeDataValidator();

	/**
	 * Creates a clone of the object provided based on the definition provided.
	 * 
	 * @param data
	 *            The data to be cloned.
	 * @return The cloned object.
	 */
	public Object clone(Object data);

	/**
	 * This method is called just before a TypeData object is returned from a
	 * TypeDescriptor factory when creating default data. This gives the
	 * TypeDataDefinition a change to make any data generation updates before
	 * the newly created object is returned.
	 * 
	 * @return The created data.
	 * @exception ETPTypeDataException
	 *                if a data type exception occurs.
	 */
	public TypeData initializeTypeData(TypeData typeData) throws ETPTypeDataException;

	/**
	 * Convert the raw data to a formatted version.
	 * 
	 * @param value
	 *            The object to convert
	 * @param dateSetName
	 *            The convert dateSetName to use.
	 * @return The object representing the provided object formatted using the
	 *         specified convert values.
	 * @exception ETPTypeDataException
	 *                if a data type exception occurs.
	 */
	public Object convertTo(Object value, String dateSetName, boolean errorOnNoConverter, Locale locale, HashMap paramMap)
			throws ETPTypeDataException;

	/**
	 * Convert the formatted data to a raw version.
	 * 
	 * @param value
	 *            The object to convert
	 * @param dateSetName
	 *            The convert dateSetName to use.
	 * @return The object representing the provided object formatted using the
	 *         specified convert values.
	 * @exception ETPTypeDataException
	 *                if a data type exception occurs.
	 */
	public Object convertFrom(Object value, String dateSetName, boolean errorOnNoConverter, Locale locale, HashMap paramMap)
			throws ETPTypeDataException;

	/**
	 * 校验数据的属性是否合法
	 * 
	 * @param value
	 *            The data object for which the value is to be validated.
	 * @param validatorName
	 *            the name of the validator to execute
	 * @param paramMap
	 *            A Map containing the set of arguments that need to be
	 *            validated.
	 * @return An error response
	 * @exception ETPTypeDataException
	 *                if a data type exception occurs.
	 */
	public Object validate(Object value, String validatorName, boolean reportExceptionOnError, HashMap paramMap)
			throws ETPTypeDataException;

	/**
	 * The getParameterValue method returns the value of the parameterName that
	 * is passed in as the parameterName.
	 * 
	 * @param parameterName
	 *            A string containing the name of the parameter whose value is
	 *            desired.
	 * @return The value of the parameter or null if there was no value.
	 */
	public String getParameterValue(String parameterName, HashMap<String, String> paramMap);
}
