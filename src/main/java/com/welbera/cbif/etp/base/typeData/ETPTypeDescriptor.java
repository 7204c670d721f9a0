package com.welbera.cbif.etp.base.typeData;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPInvalidParamException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.ETPObjectExistException;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * ETPTypeDescriptor is an implementation of the TypeDescriptor interface which
 * represents a type.
 * @see TypeDescriptor
 */
public class ETPTypeDescriptor extends ETPObject implements TypeDescriptor {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null unless instantiatedObject saw a non-empty dataElementClass attribute, and
	 * createTypeData needs it set.
	 */
	protected Class dataElementClass;

	protected ArrayList<TypeDataDefinition> typeDataDefinitions = new ArrayList<TypeDataDefinition>(10);
	protected TypeDataDefinition defaultTypeDataDefinition;

	protected HashMap<String, TypeDataDefinition> typeDataDefinitionMap = new HashMap<String, TypeDataDefinition>(10);

	protected NamedNodeMap attrList;

	/**
	 * Creates an instance of ETPTypeDescriptor.
	 */
	public ETPTypeDescriptor() {
	}

	/**
	 * Creates an instance of ETPTypeDescriptor.
	 */
	public ETPTypeDescriptor(String name) throws ETPException {
		super(name);
	}

	/**
	 * Any element that is not a TypeDataDefinition fails with ClassCastException.
	 */
	public void addElement(ETPObject element) throws ETPException {
		addTypeDataDefinition((TypeDataDefinition) element);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welbera.cbif.etp.base.ETPObject#instantiatedObject(org.w3c.dom.Node)
	 */
	public ETPObject instantiatedObject(Node node) throws ETPException {
		setTagName(node.getNodeName());

		attrList = node.getAttributes();

		// 获取id属性值
		String tmpName = getNodeAttributeValue(node, "id");
		setName(tmpName);
		// 获取数据类型属性值
		String tmpType = getNodeAttributeValue(node, "dataElementClass");

		if ((tmpType != null) && !"".equals(tmpType)) {
			try {
				dataElementClass = Class.forName(tmpType);
			} catch (ClassNotFoundException e) {
				throw new ETPException(e.getMessage());
			}
		}
		return this;
	}

	/**
	 * Adds a TypeDataDefinition that will be associated with this
	 * TypeDescriptor.
	 * 
	 * @param typeDataDefinition
	 *            A TypeDataDefinition for this TypeDescriptor.
	 * @see #getTypeDataDefinition(int)
	 * @see #getTypeDataDefinition(String)
	 */
	public void addTypeDataDefinition(TypeDataDefinition typeDataDefinition) {

		String tmpName = typeDataDefinition.getName();

		// The typeDefault definition is kept out of the list and the map, so it is never created
		// as a child. A second typeDefault replaces the first.
		if ("typeDefault".equals(tmpName)) {
			this.defaultTypeDataDefinition = typeDataDefinition;
		} else {
			this.typeDataDefinitions.add(typeDataDefinition);
			// A duplicate name appears twice in the list, but a lookup by name finds only the last
			// one added.
			this.typeDataDefinitionMap.put(tmpName, typeDataDefinition);
		}

		// A definition already bound to another descriptor keeps that binding.
		if (typeDataDefinition.getTypeDescriptor() == null) {
			typeDataDefinition.setTypeDescriptor(this);
		}
	}

	/**
	 * Creates a TypeData object for this type (ie. the typeDefault property
	 * descriptor)
	 * 
	 * @return A TypeData object for the default property descriptor.
	 */

	public TypeData createTypeData(Node node)
			throws ETPObjectExistException, ETPTypeDataException, ETPInvalidParamException {
		return createTypeData(getDefaultTypeDataDefinition(), node);
	}

	/**
	 * Creates a TypeData object for this type, using the TypeDataDefinition
	 * object, typeDataDefinition.
	 * 
	 * @return A TypeData object for its type.
	 */
	public TypeData createTypeData(TypeDataDefinition typeDataDefinition, Node node)
			throws ETPObjectExistException, ETPTypeDataException, ETPInvalidParamException {
		String tmpName = "";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		if (typeDataDefinition == null) {
			throw new ETPTypeDataException(
					"Can't create TypeDataDescriptor because the defaultTypeDataDefinition is null!");
		}
		// A missing id is tolerated; tmpName is used only in the failure message below.
		try {
			tmpName = getNodeAttributeValue(node, "id");
		} catch (Exception e) {
		}
		TypeData typeData;
		// 创建实例
		try {
			typeData = (TypeData) dataElementClass.newInstance();

			// 提供了节点时，通过解析的node初始化类实例信息
			if (node != null) {
				((DataElement) typeData).instantiatedObject(node);
				paramMap = ((DataElement) typeData).getParams();
			}
		} catch (ClassCastException e1) {

			String msg = new StringBuilder("Type: '").append(getName()).append("' has an dataElementClass: '")
					.append(dataElementClass).append("' that does not ")
					.append("implement the TypeData interface.").toString();
			throw new ETPTypeDataException(msg);
		} catch (InstantiationException e2) {
			String msg = new StringBuilder("Type: '").append(getName()).append("' has an dataElementClass: '")
					.append(dataElementClass).append("' that does not exist").toString();
			throw new ETPTypeDataException(msg);
		} catch (IllegalAccessException e3) {
			String msg = new StringBuilder("Type: '").append(getName()).append("' has an dataElementClass: '")
					.append(dataElementClass).append("' whose no args constructor is not visible.").toString();
			throw new ETPTypeDataException(msg);
		} catch (ETPException ee) {
			throw new ETPTypeDataException(
					new StringBuilder("call data ").append(tmpName).append(" instantiatedObject(node) fail!").toString());
		}

		// 判断类型是一个集合么？
		if (IndexedCollection.class.isAssignableFrom(dataElementClass)) {
			((DataElement) typeData).setTagName("iColl");
			IndexedCollection iColl = (IndexedCollection) typeData;
			// An IndexedCollection builds every element from the first non-default definition
			// alone, so at least one must have been added. Any further definitions are ignored
			// here.
			TypeDataDefinition typeDataDefinition1 = typeDataDefinitions.get(0); // 获取child
																					// collection元素的内容TypeDataDefinition标识，此处认为类型都一样

			String sizeStr = typeDataDefinition.getParameterValue("size", paramMap);
			// Size defaults to 1 when the parameter is absent. A non-numeric value throws
			// NumberFormatException, and zero or a negative value leaves the collection empty. For
			// example, size="3" adds three elements.
			int size;
			if (sizeStr == null) {
				size = 1;
			} else {
				size = Integer.parseInt(sizeStr);
			}
			// 给集合添加指定数量的元素
			for (int i = 0; i < size; i++) {
				// Children get a null node, so they are built from their definitions alone, and
				// their own children are created the same way.
				Object obj = typeDataDefinition1.getTypeDescriptor().createTypeData(typeDataDefinition1, null);
				iColl.addElement((DataElement) obj);
			}
		} else if (getTypeDataDefinitions().size() > 0) {
			((DataElement) typeData).setTagName("kColl");
			KeyedCollection kColl = null;

			try {
				// This check runs before any child is created, so a class that is not keyed fails
				// with nothing added.
				kColl = (KeyedCollection) typeData;
			} catch (ClassCastException e) {

				String msg = new StringBuilder("Type: '").append(getName())
						.append("' is a compound type (ie. it has property descriptors other ")
						.append("than the typeDefault) and therefore its dataElementClass must be KeyedCollection or ")
						.append("IndexedCollection (or a subclass of one of these)").toString();
				throw new ETPTypeDataException(msg);
			}

			ArrayList<TypeDataDefinition> elementList = getTypeDataDefinitions();
			// 创建所有的元素
			for (int i = 0; i < elementList.size(); i++) {
				TypeDataDefinition typeDescription2 = elementList.get(i);
				Object obj = typeDescription2.getTypeDescriptor().createTypeData(typeDescription2, null);
				kColl.addElement((DataElement) obj);
			}
		} else {
			((DataElement) typeData).setTagName("data");
		}

		// set the type definition for the data being created.
		typeData.setTypeDataDefinition(typeDataDefinition);
		typeData = typeDataDefinition.initializeTypeData(typeData);
		return typeData;
	}

	/**
	 * Returns the class that will be used to represent the object data.
	 * 
	 * @return The class that will be used to represent the object data.
	 */
	public Class getImplClass() {
		return dataElementClass;
	}

	/**
	 * Gets the property descriptor whose name is name and therefore
	 * provides a description of the propertys characteristics.
	 * 
	 * @param name
	 *            String object which represents name of property Name.
	 * 
	 * @return The property descriptor whose name is name.
	 */
	public TypeDataDefinition getTypeDataDefinition(String name) {

		return typeDataDefinitionMap.get(name);

	}

	/**
	 * Gets the property descriptor referenced by index and therefore provides a
	 * description of the propertys characteristics.
	 * 
	 * @param index
	 *            the index of a type data that is desired.
	 * 
	 * @return The property descriptor at the given index.
	 */
	public TypeDataDefinition getTypeDataDefinition(int index) {
		return typeDataDefinitions.get(index);
	}

	/**
	 * The <code>reset</code> method returns this TypeDescriptor object to its
	 * initial state.
	 * 
	 */
	public void reset() {
		// dataElementClass and attrList keep their current values.
		defaultTypeDataDefinition = null;
		typeDataDefinitions = new ArrayList<TypeDataDefinition>();
		typeDataDefinitionMap = new HashMap<String, TypeDataDefinition>();
	}

	/**
	 * 获取默认的数据类型标识
	 * 
	 * @return 默认的数据类型标识
	 */
	public TypeDataDefinition getDefaultTypeDataDefinition() {
		return defaultTypeDataDefinition;
	}

	/**
	 * 返回报文节点格式信息字符串
	 * 
	 * @return 节点格式信息字符串
	 */
	@Override
	public String toString() {
		StringBuffer tmp = new StringBuffer("");
		tmp.append("<");
		tmp.append(getTagName());
		// attrList is set only by instantiatedObject, so this must run after it. Attributes with
		// empty values are skipped: id="a" with an empty dataElementClass gives <tag id="a"/> and
		// a newline.
		for (int i = 0; i < attrList.getLength(); i++) {
			String nodeName = attrList.item(i).getNodeName();
			String nodeValue = attrList.item(i).getNodeValue();
			if ((nodeValue != null) && !"".equals(nodeValue)) {
				tmp.append(" ").append(nodeName).append("=\"").append(nodeValue).append("\"");
			}
		}
		tmp.append("/>\n");

		return tmp.toString();
	}

	/**
	 * @return the typeDataDefinitions
	 */
	public ArrayList<TypeDataDefinition> getTypeDataDefinitions() {
		return typeDataDefinitions;
	}

	/**
	 * @param typeDataDefinitions
	 *            the typeDataDefinitions to set
	 */
	public void setTypeDataDefinitions(ArrayList<TypeDataDefinition> typeDataDefinitions) {
		// Only the list is replaced; lookups by name still use the map filled by
		// addTypeDataDefinition.
		this.typeDataDefinitions = typeDataDefinitions;
	}
}
