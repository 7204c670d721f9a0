/*
 * Parses data definitions. refData elements resolve to another object through readETPObject, data
 * elements are handed to ETPObjectFactory as typed data, and everything else is built by the base
 * class. Class resolution tries ClassesContainer, then the configured data class map, then
 * built-in defaults for a few element names, and it registers whatever it finds so later calls hit
 * the container first.
 */
package com.welbera.cbif.etp.base.xml;

import com.welbera.cbif.etp.base.ClassesContainer;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.base.typeData.TypeData;

import org.w3c.dom.Node;

public class DataXmlParser extends ETPXmlParser {

	public DataXmlParser() {
	}

	/**
	 * @param fileName
	 * @throws ETPException
	 */
	public DataXmlParser(String fileName) throws ETPException {
		super(fileName);
	}

	/*
	 * 创建对象 createETPObject(org.w3c.dom.Node)
	 */
	@Override
	protected ETPObject createETPObject(Node node) throws ETPException {
		String nodeName = node.getNodeName();
		if ("refData".equals(nodeName)) {
			String dataId = getAttributeValue(node, "refId");

			// 如果转换拆分得到的 refData 对应的是一个拥有唯一id，这个id必须带上事务交易标识
			String transFlowName = getTransFlowName4Node(node);
			// A missing or blank flow name gives an empty prefix, so refId "acct" is read as
			// "acct". With flow "pay" it becomes "pay-acct", which readETPObject may strip back to
			// "acct" if no flow or state machine node has that id.
			if (transFlowName == null || "".equals(transFlowName.trim())) {
				transFlowName = "";
			} else {
				transFlowName = transFlowName + "-";
			}
			return readETPObject(transFlowName + dataId);
		} else if ("data".equals(nodeName)) {
			TypeData typeData = ETPObjectFactory.getETPObjectFactory().getTypeData(node);
			// A TypeData that is not an ETPObject yields null, which the base child handler skips
			// instead of adding.
			if (ETPObject.class.isInstance(typeData)) {
				return (ETPObject) typeData;
			} else {
				return null;
			}
		} else {
			return super.createETPObject(node);
		}
	}

	/*
	 * 获取类 getClass(java.lang.String)
	 */
	@Override
	protected Class getClass(String classType) throws ETPException {
		try {
			Class c = ClassesContainer.getClassesContainer().getDataClass(classType);
			if (c != null) {
				return c;
			}

			String className = (String) ETPConfigs.getETPConfigs().getDataClassNameMap().get(classType);
			if (className != null) {
				c = Class.forName(className);
				ClassesContainer.getClassesContainer().addDataClass(classType, c);
				return c;
			} else if ("kColl".equals(classType)) {
				c = Class.forName("com.welbera.cbif.etp.base.KeyedCollection");
			} else if ("field".equals(classType) || "transFlowDef".equals(classType) || "stateMachineDef".equals(classType)) {
				c = Class.forName("com.welbera.cbif.etp.base.DataField");
			}

			// c can still be null here only when no default name matched.
			if (c == null) {
				throw new ETPException("DataElement [" + classType + "] does not refer to any knowing class!");
			} else {
				ClassesContainer.getClassesContainer().addDataClass(classType, c);
				return c;
			}
		} catch (Exception e) {
			// Any failure, including the one thrown above, is rewrapped using its toString text.
			throw new ETPException(e.toString());
		}
	}

}
