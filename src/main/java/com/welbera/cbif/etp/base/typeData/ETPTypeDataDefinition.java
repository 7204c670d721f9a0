/*
 * Holds one type definition read from an XML element, together with the converters and the
 * optional validator attached to it as child elements. addElement files each converter under every
 * type it declares. convertFrom, convertTo and validate then pick a converter by type name, using
 * the "default" entry when the name is null or empty. validate runs the mandatory check, then the
 * converter, then the validator. The initial value and the mandatory flag come from the element's
 * value and isMandatory attributes, and parameter lookups fall back from a caller's map to the
 * element's attributes.
 */
package com.welbera.cbif.etp.base.typeData;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.DataField;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ETPTypeDataDefinition extends ETPObject implements TypeDataDefinition, TypeDataParameters {

	private static final long serialVersionUID = 1L;
	/**
	 * Maps converter type to converter. One converter with convTypes "xml,default" occupies two
	 * keys, and a later converter declaring a type already present replaces the earlier entry.
	 */
	protected HashMap<String, TypeDataConverter> converters = new HashMap<String, TypeDataConverter>();
	protected TypeDataValidator validator;
	protected HashMap<String, String> paramMap = new HashMap<String, String>();
	protected TypeDescriptor typeDescriptor;
	private TypeDataState initStatus;
	private String initValue;
	protected NamedNodeMap attrList;

	public ETPTypeDataDefinition(String name) throws ETPException {
		super(name);
	}

	public ETPTypeDataDefinition() {
		super();
	}

	/**
	 * Registers a converter under each of its supported converter types, or
	 * sets the validator.
	 */
	public void addElement(ETPObject element) throws ETPException {
		// An element that is both converter and validator is registered only as a converter,
		// because of the early return.
		if (TypeDataConverter.class.isInstance(element)) {
			TypeDataConverter tmpConverter = (TypeDataConverter) element;
			String[] converterList = tmpConverter.getSupportedConverterTypes();
			for (int i = 0; i < converterList.length; i++) {
				converters.put(converterList[i], tmpConverter);
			}
			return;
		}
		if (TypeDataValidator.class.isInstance(element)) {
			validator = (TypeDataValidator) element;
		}
	}

	/**
	 * All attributes, including id, value and isMandatory, land in paramMap as well as in their
	 * own fields.
	 */
	public ETPObject instantiatedObject(Node node) {
		setTagName(node.getNodeName());
		attrList = node.getAttributes();
		String tmpName = this.getNodeAttributeValue(node, "id");
		setName(tmpName);
		initValue = this.getNodeAttributeValue(node, "value");
		// A fresh state is created on every call, so isMandatory is the only flag taken from the
		// node; the other flags start false.
		initStatus = new ETPTypeDataState();
		try {
			for (int i = 0; i < attrList.getLength(); i++) {
				String nodeName = attrList.item(i).getNodeName();
				String nodeValue = attrList.item(i).getNodeValue();
				setParameter(nodeName, nodeValue);
			}
		} catch (Exception e) {
		}
		String ismandatory = (String) this.paramMap.get("isMandatory");
		// Only a case-insensitive "true" sets the flag; a missing attribute or any other text
		// leaves the field optional.
		this.getInitStatus().setMandatory("true".equalsIgnoreCase(ismandatory));
		return this;
	}

	public Object convertFrom(Object object, String converterType, boolean byReference, Locale locale, HashMap context) throws ETPTypeDataException {
		TypeDataConverter convert = getTypeDataConverter(converterType);
		// An unregistered type makes getTypeDataConverter return null, which is reported
		// here as a type data error. validate instead passes the value through.
		if (convert == null) { throw new ETPTypeDataException("conversion type " + converterType + " not found in " + getName()); }
		return convert.converFrom(object, this, converterType, byReference, locale, context);
	}

	public Object convertTo(Object object, String converterType, boolean byReference, Locale locale, HashMap context) throws ETPTypeDataException {
		TypeDataConverter convert = getTypeDataConverter(converterType);
		if (convert == null) { throw new ETPTypeDataException("conversion type " + converterType + " not found in " + getName()); }
		return convert.converTo(object, this, converterType, byReference, locale, context);
	}

	public Class getImplClass() {
		return this.getTypeDescriptor().getImplClass();
	}

	/**
	 * Looks the parameter up in the given map first and falls back to the
	 * parameters of this definition.
	 */
	public String getParameterValue(String paramName, HashMap<String, String> context) {
		// An entry in the map wins over the definition's own parameter: context {maxLen=5} with
		// attribute maxLen="10" gives "5".
		String paramValue = context.get(paramName);
		if (paramValue == null && paramMap != null) {
			paramValue = paramMap.get(paramName);
		}
		return paramValue;
	}

	public TypeDataConverter getTypeDataConverter(String converterType) {
		// without a converter type the "default" converter is used
		if (converterType == null || "".equals(converterType)) { return getTypeDataConverter("default"); }
		TypeDataConverter convert = (TypeDataConverter) converters.get(converterType);
		if (convert == null) {
			ETPConstance.sendMessageToMonitor("conversion typeed " + converterType + "not found in " + getName());
			return null;
		}
		return convert;
	}

	public ArrayList<TypeDataConverter> getTypeDataConverters() {
		// A new list is built on each call, and a converter registered under two types appears
		// twice in it.
		return new ArrayList<TypeDataConverter>(converters.values());
	}

	public TypeDataValidator getTypeDataValidator() {
		return validator;
	}

	public TypeDescriptor getTypeDescriptor() {
		return typeDescriptor;
	}

	/**
	 * Only DataField instances receive a value, taken from their params or else the value
	 * attribute. A failure in reading or in setting it leaves the field unchanged.
	 */
	public TypeData initializeTypeData(TypeData typeData) {
		DataElement dataElement = (DataElement) typeData;
		if (DataField.class.isInstance(dataElement)) {
			Object tmpValue = null;
			try {
				tmpValue = getInitialValue(dataElement.getParams());
			} catch (ETPTypeDataException e) {
			}
			if (tmpValue != null) {
				try {
					dataElement.setValue(tmpValue);
				} catch (ETPTypeDataException e) {
				}
			}
		}
		return dataElement;
	}

	/**
	 * A "value" entry in the user context takes precedence: with attribute value="0" and context
	 * {value=5} the result is "5"; with neither, the result is null.
	 */
	public Object getInitialValue(HashMap<String, String> userContext) throws ETPTypeDataException {
		String tmpValue = null;
		if (userContext != null) {
			tmpValue = (String) userContext.get("value");
		}
		if (tmpValue == null) {
			tmpValue = initValue;
		}
		return tmpValue;
	}

	public void setTypeDescriptor(TypeDescriptor typeDescriptor) {
		this.typeDescriptor = typeDescriptor;
	}

	/**
	 * Checks the mandatory state, converts the source with the matching
	 * converter and then runs the validator on the result.
	 */
	public Object validate(Object object, String converterType, boolean isStandard, HashMap context) throws ETPTypeDataException {
		// The mandatory check runs only for standard validation. isStandard is also handed to the
		// converter as its byReference argument and to the validator.
		if (isStandard) {
			String tmpName = "";
			if (context != null) {
				tmpName = (String) context.get("id");
			}
			boolean isMandatory = isMandatoryCheck(context);
			if (isMandatory) {
				if (object == null) { throw new ETPTypeDataException("in Type data field " + tmpName + "," + "Validation failed since an null value is not allowed for a mandatory field"); }
				// An empty String counts as missing for a mandatory field, while other empty
				// objects go on to conversion.
				boolean length = String.class.isInstance(object) && ((String) object).length() == 0;
				if (length) { throw new ETPTypeDataException("in Type data field " + tmpName + "," + "validate failure:the input data is empty,but not permission."); }
			}
		}

		TypeDataConverter converter = this.getTypeDataConverter(converterType);
		Object convertResult = null;
		if (converter != null) {
			// Conversion here uses the JVM default locale, not one supplied by the caller.
			convertResult = converter.converFrom(object, this, converterType, isStandard, Locale.getDefault(), context);
		} else {
			// Without a matching converter, the raw object goes on to the validator unchanged.
			convertResult = object;
		}
		if (this.validator == null) { return convertResult; }
		return this.validator.validate(convertResult, this, isStandard, context);
	}

	/**
	 * An "isMandatory" entry in the given map overrides the initial state.
	 */
	public boolean isMandatoryCheck(HashMap context) {
		String isMandatory = null;
		if (context != null) {
			isMandatory = (String) context.get("isMandatory");
		}
		// A context value of "TRUE" or "true" makes the field mandatory, and any other non-null
		// text makes it optional, whatever the isMandatory attribute says.
		if (isMandatory != null) { return "true".equalsIgnoreCase(isMandatory); }
		return this.getInitStatus().isMandatory();
	}

	public void setParameter(String name, String value) {
		paramMap.put(name, value);
	}

	public Object clone(Object sourceObj) {
		return null;
	}

	public String toString() {
		StringBuffer tmp = new StringBuffer("");
		tmp.append("<");
		tmp.append(getTagName());
		// As in the converter, attrList is set only by instantiatedObject. The element is written
		// as an opening tag, then the validator and converter elements, then the closing tag.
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
		tmp.append(">\n");
		if (validator != null) {
			tmp.append("\t");
			tmp.append(validator.toString());
		}
		if (this.getTypeDataConverters().size() > 0) {
			tmp.append("\t");
			// getTypeDataConverters builds a new list on each call, three times per loop step
			// here, and a converter registered under several types is written once per type.
			for (int i = 0; i < this.getTypeDataConverters().size(); i++) {
				tmp.append(((TypeDataConverter) this.getTypeDataConverters().get(i)).toString());
			}
		}
		tmp.append("</");
		tmp.append(getTagName());
		tmp.append(">\n");
		return tmp.toString();
	}

	public TypeDataState getInitStatus() {
		return initStatus;
	}

	public void setInitStatus(TypeDataState initStatus) {
		this.initStatus = initStatus;
	}

}
