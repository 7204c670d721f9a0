/*
 * Abstract base for validators built from an XML element. instantiatedObject copies the node's
 * attributes into paramMap, and validate applies the common checks before handing the value to
 * validateForType in a subclass. ETPTypeDataDefinition.addElement attaches the validator to a
 * definition, whose validate calls it with the converted value. Parameter lookups go to the
 * definition first and only then to this validator's attributes.
 */
package com.welbera.cbif.etp.base.typeData;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class ETPTypeDataValidator extends ETPObject implements TypeDataValidator, TypeDataParameters {

	private static final long serialVersionUID = 1L;
	/**
	 * Filled from the node's attributes and consulted last in getParameterValue, after the user
	 * context and the definition's own parameters.
	 */
	protected HashMap<String, String> paramMap = new HashMap<String, String>();
	protected NamedNodeMap attrList;

	public ETPTypeDataValidator(String name) throws ETPException {
		super(name);
	}

	public ETPTypeDataValidator() {
		super();
	}

	/**
	 * Validators take no child elements; anything added is dropped.
	 */
	public void addElement(ETPObject element) throws ETPException {
		return;
	}

	public ETPObject instantiatedObject(Node node) throws ETPException {
		setTagName(node.getNodeName());
		try {
			attrList = node.getAttributes();
			for (int i = 0; i < attrList.getLength(); i++) {
				String nodeName = attrList.item(i).getNodeName();
				String nodeValue = attrList.item(i).getNodeValue();
				setParameter(nodeName, nodeValue);
			}
		} catch (Exception e) {
		}
		return this;
	}

	/**
	 * Looks the parameter up in the type data definition first and falls back
	 * to this validator's own parameters.
	 */
	public String getParameterValue(TypeDataDefinition typeDataDefinition, String paramName, HashMap<String, String> userContext) throws ETPTypeDataException {
		String paramValue = typeDataDefinition.getParameterValue(paramName, userContext);
		if (paramValue == null && paramMap != null) {
			paramValue = paramMap.get(paramName);
		}
		return paramValue;
	}

	/**
	 * Null and empty values pass unchecked; other values must be exactly of
	 * the definition's implementation class before the type specific check.
	 */
	public Object validate(Object contentObj, TypeDataDefinition typeDataDefinition, boolean isStandard, HashMap context) throws ETPTypeDataException {
		// Because null and "" return at once, rejecting them for mandatory fields is left to
		// ETPTypeDataDefinition.validate, which checks before converting.
		if (contentObj == null || "".equals(contentObj)) { return contentObj; }

		Class typeDataDefClass = typeDataDefinition.getImplClass();
		Class sourceClass = contentObj.getClass();

		// The classes must be identical, so an Integer fails against Number. context may be null;
		// the message then names no id.
		if (typeDataDefClass != sourceClass) { throw new ETPTypeDataException("Verify the TypeData " + (context != null ? context.get("id") : "") + "failed: \n" + "since the excepted class of object is " + typeDataDefClass + ", but got the class of source is " + sourceClass); }

		return validateForType(contentObj, typeDataDefinition, isStandard, context);
	}

	/**
	 * Called only after the class check, so implementations receive an object whose class is
	 * exactly the definition's implementation class.
	 */
	public abstract Object validateForType(Object contentObj, TypeDataDefinition typeDataDefinition, boolean isStandard, HashMap userContext) throws ETPTypeDataException;

	public void setParameter(String name, String value) {
		paramMap.put(name, value);
	}

	public String toString() {
		StringBuffer tmp = new StringBuffer("");
		tmp.append("<");
		tmp.append(this.getTagName());
		// attrList is set by instantiatedObject. The validator is written as a self-closing tag
		// with its non-empty attributes.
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
