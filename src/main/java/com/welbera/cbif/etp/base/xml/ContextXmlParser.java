/*
 * Builds context objects from an XML document by reusing the base parser's id lookup and tree
 * walk, then adding context-specific rules. readETPObject lets ETPXmlParser create the object,
 * requires the result to be a Context with a data collection, and returns ctx.clone() rather than
 * the object the base class built and may have cached. While children are built, refKColl and
 * refService elements are not parsed here; they are resolved through the shared ETPObjectFactory
 * under a flow-prefixed id. Class names for context types come from ClassesContainer first, then
 * from the configured context class map, and a newly resolved class is stored back for later
 * calls.
 */
package com.welbera.cbif.etp.base.xml;

import com.welbera.cbif.etp.base.ClassesContainer;
import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.base.Service;

import org.w3c.dom.Node;

public class ContextXmlParser extends ETPXmlParser {

	/**
	 * 带参构造函数 ContextXmlParser
	 * 
	 * @param fileName
	 * @throws ETPException
	 */
	public ContextXmlParser(String fileName) throws ETPException {
		super(fileName);
	}

	/**
	 * 无参构造函数 ContextXmlParser
	 */
	public ContextXmlParser() {
	}

	/*
	 * 读取对象 readETPObject(java.lang.String)
	 */
	@Override
	public ETPObject readETPObject(String name) throws ETPException {
		ETPObject obj = super.readETPObject(name);
		if (Context.class.isInstance(obj)) {
			Context ctx = (Context) obj;
			if (ctx.getDataCollection() == null) {
				throw new ETPException("ContextXmlParser catched exception",
						"ContextXmlParser.readETPObject(String)", "The element [DataCollection] must be configed in the context [" + name + "].");
			}
			// The clone is what callers get; with caching on, the object kept by the base class is
			// the one later reads start from.
			return ctx.clone();
		} else {
			throw new ETPException("ContextXmlParser catched exception", "ContextXmlParser.readETPObject(String)", "Can not read the context of " + name);
		}
	}

	/*
	 * 处理子节点 handlerChildElementNode(com.welbera.cbif.etp.base.ETPObject,
	 * org.w3c.dom.Node)
	 */
	@Override
	protected void handlerChildElementNode(ETPObject parent, Node childNode) throws ETPException {
		String childName = childNode.getNodeName();

		// The prefix is the id of the first top-level element that carries a flow or state machine
		// context attribute. For example, flow id "pay" and refId "acct" look up "pay-acct".
		// Outside such a document the prefix is empty and "acct" is used as is.
		String transFlowName = getTransFlowName4Node(childNode);
		if (transFlowName != null) {
			transFlowName = transFlowName + "-";
		} else {
			transFlowName = "";
		}

		// Both reference branches overwrite this with the refId value, which is the one used for
		// lookup.
		String attrIdValue = super.getAttributeValue(childNode, "id");
		if ("refKColl".equals(childName)) {
			attrIdValue = super.getAttributeValue(childNode, "refId");
			DataElement dataElement = ETPObjectFactory.getETPObjectFactory().getDataElement(transFlowName + attrIdValue);
			parent.addElement(dataElement);
		} else if ("refService".equals(childName)) {
			attrIdValue = super.getAttributeValue(childNode, "refId");
			Service service = ETPObjectFactory.getETPObjectFactory().getService(transFlowName + attrIdValue);
			parent.addElement(service);
		} else {
			// Any other child element is built through the normal class lookup; a null result is
			// skipped rather than added.
			ETPObject co = createETPObject(childNode);
			if (co != null) {
				parent.addElement(co);
			}
		}
	}

	/*
	 * 获取类 getClass(java.lang.String)
	 */
	@Override
	protected Class getClass(String classType) throws ETPException {
		try {
			Class c = ClassesContainer.getClassesContainer().getCtxClass(classType);
			if (c != null) {
				return c;
			}

			// An unknown type fails here, and the message is wrapped again by the catch below, as
			// is any class loading failure.
			String className = (String) ETPConfigs.getETPConfigs().getCtxClassNameMap().get(classType);
			if (className == null) {
				throw new ETPException("Context [" + classType + "] does not refer to any knowing class!");
			}
			c = Class.forName(className);
			// Registering the class lets the next call for this type return at the container check
			// without reading the config map.
			ClassesContainer.getClassesContainer().addCtxClass(classType, c);
			return c;
		} catch (Exception e) {
			throw new ETPException("ContextXmlParser catched exception", "ContextXmlParser.getClass(String)", e.getMessage());
		}
	}
}
