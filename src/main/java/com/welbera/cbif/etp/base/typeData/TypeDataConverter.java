package com.welbera.cbif.etp.base.typeData;

import java.util.HashMap;
import java.util.Locale;

/**
 * The TypeDataConverter interface is the base interface for all TypeData
 * conversion classes.
 * <p>
 * Converters are responsible for altering data to and from specific data types,
 * for example xml, delimited, etc.
 * 
 */
public interface TypeDataConverter {
	/**
	 * The converTo method is used to create a new formatted object from the
	 * raw object that is provided.
	 * 
	 * @param value
	 *            The unformatted object to be converted.
	 * @param typeDataDefinition
	 *            The TypeDataDefinition to use to parametrize the conversion.
	 * @param converterType
	 *            The type of convertion to be used.
	 * @param errorOnNoConverter
	 *            If no converter is found, should an exception be thrown?
	 * @param locale
	 *            The locale to use in the converter.
	 * @param argMap
	 *            Map representing additional arguments for the converter.
	 * @return The formatted object represented by the unformatted object.
	 * @exception ETPTypeDataException
	 *                if a data type exception occurs.
	 */
	public Object converTo(Object value, TypeDataDefinition typeDataDefinition, String converterType,
			boolean errorOnNoConverter, Locale locale, HashMap argMap) throws ETPTypeDataException;

	/**
	 * The converFrom method is used to create a new unformatted object from
	 * the formatted object that is provided.
	 * 
	 * @param value
	 *            The formatted object to be converted.
	 * @param typeDataDefinition
	 *            The TypeDataDefinition to use to parametrize the conversion.
	 * @param converterType
	 *            The type of convertion to be used.
	 * @param errorOnNoConverter
	 *            If no converter is found, should an exception be thrown?
	 * @param locale
	 *            The locale to use in the converter.
	 * @param argMap
	 *            Map representing additional arguments for the converter.
	 * @return The unformatted object represented by the formatted object.
	 * @exception ETPTypeDataException
	 *                if a data type exception occurs.
	 */
	public Object converFrom(Object value, TypeDataDefinition typeDataDefinition, String converterType,
			boolean errorOnNoConverter, Locale locale, HashMap argMap) throws ETPTypeDataException;

	/**
	 * 从参数Map中获取指定名称的参数值
	 * 
	 * @param typeDataDefinition
	 * @param parameterName
	 *            A string containing the name of the parameter whose value is
	 *            desired.
	 * @param argMap
	 *            Map containing the dynamic list of input parameters.
	 * @return The value of the parameter or null if there was no value.
	 * @exception ETPTypeDataException
	 *                if a data type exception occurs that prevents the
	 *                parameter value from being looked up.
	 */
	public String getParameterValue(TypeDataDefinition typeDataDefinition, String parameterName,
			HashMap<String, String> argMap) throws ETPTypeDataException;

	/**
	 * 验证参数是否合法
	 * 
	 * @param typeDataDefinition
	 * 
	 * @exception ETPTypeDataException
	 *                if a data type exception occurs that prevents the
	 *                paramaters from being evaluated.
	 */
	public void validateParameters(TypeDataDefinition typeDataDefinition) throws ETPTypeDataException;

	/**
	 * 获取支持的类型列表
	 * 
	 * @return 支持的转换类型
	 */
	public String[] getSupportedConverterTypes();

}
