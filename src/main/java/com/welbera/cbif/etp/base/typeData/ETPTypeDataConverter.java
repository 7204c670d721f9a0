/*
 * Abstract base for converters built from an XML element. instantiatedObject copies every
 * attribute of the node into paramMap and splits the required convTypes attribute into the
 * converter types this converter serves. ETPTypeDataDefinition.addElement then registers the
 * converter under each of those types, and subclasses supply converFrom and converTo. Parameter
 * lookups go through the owning definition before falling back to this converter's own attributes.
 */
package com.welbera.cbif.etp.base.typeData;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;

import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class ETPTypeDataConverter extends ETPObject implements TypeDataConverter, TypeDataParameters {

	private static final long serialVersionUID = 1L;
	/**
	 * Filled from the node's attributes, including convTypes itself, and used as the last fallback
	 * in getParameterValue.
	 */
	protected HashMap<String, String> paramMap = new HashMap<String, String>();
	/**
	 * Stays null until instantiatedObject runs. ETPTypeDataDefinition.addElement reads its length,
	 * so a converter must be instantiated before it is added to a definition.
	 */
	private String[] supportedConvTypes;
	protected NamedNodeMap attrList;

	public ETPTypeDataConverter(String name) throws ETPException {
		super(name);
	}

	public ETPTypeDataConverter() {
		super();
	}

	public void addElement(ETPObject element) throws ETPException {

	}

	public ETPObject instantiatedObject(Node node) throws ETPException {
		setTagName(node.getNodeName());
		attrList = node.getAttributes();
		for (int i = 0; i < attrList.getLength(); i++) {
			String nodeName = attrList.item(i).getNodeName();
			String nodeValue = attrList.item(i).getNodeValue();
			setParameter(nodeName, nodeValue);
		}
		// the comma-separated convTypes attribute lists the converter types this converter handles
		String attvalue = this.getNodeAttributeValue(node, "convTypes");
		if (attvalue != null) {
			// The parts are not trimmed: convTypes="xml, default" yields "xml" and " default", and
			// the second key then does not match "default".
			this.supportedConvTypes = attvalue.split(",");
		} else {
			throw new ETPException("you must define the attributes of convTypes for Convert Tag" + node);
		}

		return this;
	}

	public abstract Object converFrom(Object contentObj, TypeDataDefinition typeDataDefinition, String converterType, boolean byReference, Locale locale, HashMap context)
			throws ETPTypeDataException;

	public abstract Object converTo(Object currentVal, TypeDataDefinition typeDataDefinition, String converterType, boolean byReference, Locale locale, HashMap context)
			throws ETPTypeDataException;

	/**
	 * Looks the parameter up in the type data definition first and falls back
	 * to this converter's own parameters.
	 */
	public String getParameterValue(TypeDataDefinition typeDataDefinition, String paramName, HashMap<String, String> userContext) throws ETPTypeDataException {
		// The definition checks userContext first and then its own parameters, so the full lookup
		// order is userContext, definition, converter.
		String paramValue = typeDataDefinition.getParameterValue(paramName, userContext);
		if (paramValue == null && paramMap != null) {
			paramValue = paramMap.get(paramName);
		}
		return paramValue;
	}

	public String[] getSupportedConverterTypes() {
		return supportedConvTypes;
	}

	public void validateParameters(TypeDataDefinition typeDataDefinition) throws ETPTypeDataException {

	}

	public void setParameter(String name, String value) {
		paramMap.put(name, value);
	}

	public String toString() {
		StringBuffer tmp = new StringBuffer("");
		tmp.append("<");
		tmp.append(getTagName());
		// attrList is set only by instantiatedObject, so this output needs that call first;
		// attributes with null or empty values are left out.
		for (int i = 0; i < attrList.getLength(); i++) {
			String nodeName = attrList.item(i).getNodeName();
			String nodeValue = attrList.item(i).getNodeValue();
			if (nodeValue != null && !("".equals(nodeValue))) {
				tmp.append(" ");
				tmp.append(nodeName);
				tmp.append("=\"");
				tmp.append(nodeValue);
				tmp.append("\"");
			}
		}
		tmp.append("/>\n");
		return tmp.toString();
	}

}
