/*
 * Reads type definitions: named type descriptors, the type data built from them, and definitions
 * that refer to a base type through a refType attribute. A refType node is resolved by reading the
 * referenced descriptor, taking its default TypeDataDefinition, and filling it from the node's
 * attributes and param children. Each param child sets one id/value parameter. Classes for type
 * names come from a type-specific cache and name map, with the element name 'type' standing for
 * ETPTypeDescriptor.
 */
package com.welbera.cbif.etp.base.xml;

import com.welbera.cbif.etp.base.ClassesContainer;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.typeData.ETPTypeDataDefinition;
import com.welbera.cbif.etp.base.typeData.ETPTypeDescriptor;
import com.welbera.cbif.etp.base.typeData.TypeData;
import com.welbera.cbif.etp.base.typeData.TypeDataDefinition;
import com.welbera.cbif.etp.base.typeData.TypeDescriptor;

import org.w3c.dom.Node;

/**
 * 类型定义的所有类型的读取和生成类
 */
public class TypeXmlParser extends ETPXmlParser {
	
	public TypeXmlParser(){
		super();
	}
	
	public TypeXmlParser(String xmlFileName) throws ETPException{
		super(xmlFileName);
	}
	
	public TypeData readTypeData(String name) throws ETPException{
		ETPObject obj = super.readETPObject(name);
		// Returns null, not an exception, when the object read for name is not a TypeDescriptor;
		// otherwise it builds type data with a null node.
		if(TypeDescriptor.class.isInstance(obj )){
			return ((TypeDescriptor)obj).createTypeData(null);
		}
		return null;
	}
	
	public TypeDescriptor readTypeDescriptor(String name) throws ETPException{
		ETPObject obj = super.readETPObject(name);
		if(TypeDescriptor.class.isInstance(obj)){
			return (TypeDescriptor)obj;
		}
		return null;
	}
	
	
	public TypeData readTypeData(Node node) throws ETPException{
		// The refType target must be an ETPTypeDescriptor, or the cast fails with
		// ClassCastException. Param children are written into the descriptor's default definition
		// before createTypeData is called with the same node.
		String refType= getAttributeValue(node,"refType");
	    //得到一个基本类型的定义
        ETPTypeDescriptor refTypeData= (ETPTypeDescriptor)readETPObject(refType);        
        TypeDataDefinition typeDataDefinition = refTypeData.getDefaultTypeDataDefinition();
        
        //定义在此处只处理参数定义
        ETPTypeDataDefinition etpTypeDataDefinition = null;
        if(ETPTypeDataDefinition.class.isInstance(typeDataDefinition)){
        	etpTypeDataDefinition=(ETPTypeDataDefinition)typeDataDefinition;
        }
        // 解析子节点
        super.createChildren(etpTypeDataDefinition,node);
        //根据基本类型定义创建实例并取出相应的值
		return refTypeData.createTypeData(node);
	}
	
	protected ETPObject createETPObject(Node node) throws ETPException {
		// Example: a node with refType X reads object X. If X is a TypeDescriptor, its default
		// definition is the object returned, after it is initialised from this node and its param
		// children. Nodes without refType go to the general ETPXmlParser creation.
		String refType= getAttributeValue(node,"refType");
		if (refType != null) {			
			//得到一个基本类型的定义
			ETPObject obj = readETPObject(refType);
			if (TypeDescriptor.class.isInstance(obj)) {				
				TypeDataDefinition typeDataDefinition = ((TypeDescriptor) obj)
						.getDefaultTypeDataDefinition();
				obj = (ETPObject) typeDataDefinition;
				obj.instantiatedObject(node);
				//解析子节点（参数定义）
				createChildren(obj,node);
				return obj;
			} else {
				// A refType that points to anything other than a TypeDescriptor is treated as an
				// error in the definition file.
				throw new ETPException("TypeXmlParser Exception",
						"TypeXmlParser:createETPObject(Node)",
						"File error in type define xml file: " + node);
			}
		} else{
			return super.createETPObject(node);
		}
	}
	
	protected void handlerChildElementNode(ETPObject parent,Node childNode) throws ETPException{
		//字段定义类型定义的有名字、类型、参数（长度、内容、枚举、自定义类和公式）

		if(ETPTypeDataDefinition.class.isInstance(parent)){
			// Only param children of an ETPTypeDataDefinition are handled here. Both the id and
			// value attributes are required, and a missing one throws.
			ETPTypeDataDefinition etpTypeDataDefinition = (ETPTypeDataDefinition)parent;
			//系统类型定义只需处理参数类型即可
			if("param".equals(childNode.getNodeName())){
				String paramName = getAttributeValue(childNode,"id");
				String paramValue = getAttributeValue(childNode,"value");
				if(paramName == null || paramValue == null ){					
					throw new ETPException("TypeXmlParser Exception",
							"TypeXmlParser:handlerChildElementNode(ETPObject parent, Node childNode)",
							"Type define file error in tag "+parent.getName()+" subTag of "+childNode) ;					
				}
				etpTypeDataDefinition.setParameter(paramName,paramValue);
			}else{
				super.handlerChildElementNode(parent,childNode);				
			}
		}else{
			super.handlerChildElementNode(parent,childNode);
		}
	}	
	
	protected Class getClass(String classType) throws ETPException {
		Class c = null;
		try {
			// Lookup order: cached type class, configured type-name map, the fixed mapping of
			// 'type' to ETPTypeDescriptor, and last classType as a fully qualified class name.
			// Every class found outside the cache is cached under classType.
			c = ClassesContainer.getClassesContainer().getTypeClass(classType);
			if (null != c) {
				return c;
			}
			
		    String className = (String) ETPConfigs.getETPConfigs().getTypeClassNameMap().get(classType);
			if(className != null){
				c = Class.forName(className);
				ClassesContainer.getClassesContainer().addTypeClass(classType,c);
				return c;
			}
			if ("type".equals(classType))
				c = Class.forName("com.welbera.cbif.etp.base.typeData.ETPTypeDescriptor");
			else
				c = Class.forName(classType);
			if (c == null) {
				throw new ETPException("TypeData [" + classType
						+ "] does not refer to any knowing class!");
			}
			ClassesContainer.getClassesContainer().addTypeClass(classType, c);
		} catch (Exception e) {
			// All failures, ClassNotFoundException included, become an ETPException carrying the
			// original exception's toString text.
			throw new ETPException(e.toString());
		}

		return c;

	}
}
