/*
 * Parses format definitions. refFormat and refFmt elements are replaced by the object read for
 * their refId, with a flow prefix when the document is a flow or state machine definition, and
 * other elements are built by the base class. Class lookup tries ClassesContainer, then the
 * configured format class map, then a built-in FormatElement for fmtDef, and it registers the
 * class it resolves.
 */
package com.welbera.cbif.etp.base.xml;

import com.welbera.cbif.etp.base.ClassesContainer;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;

import org.w3c.dom.Node;

public class FormatXmlParser extends ETPXmlParser {

	public FormatXmlParser() {
	}

	/**
	 * @param fileName
	 * @throws ETPException
	 */
	public FormatXmlParser(String fileName) throws ETPException {
		super(fileName);
	}

	/*
	 * 创建对象 createETPObject(org.w3c.dom.Node)
	 */
	@Override
	protected ETPObject createETPObject(Node node) throws ETPException {
		String nodeName = node.getNodeName();
		if ("refFormat".equals(nodeName) || "refFmt".equals(nodeName)) {
			String dataId = getAttributeValue(node, "refId");

			// 如果转换拆分得到的 refFormat 对应的是一个拥有唯一id，这个id必须带上事务交易标识
			String transFlowName = getTransFlowName4Node(node);
			// A missing or blank flow name gives an empty prefix. With flow "pay", refId "fmt1" is
			// read as "pay-fmt1", which readETPObject may strip back to "fmt1".
			if (transFlowName == null || "".equals(transFlowName.trim())) {
				transFlowName = "";
			} else {
				transFlowName = transFlowName + "-";
			}
			// The referenced object comes through readETPObject, so it uses the same cache and the
			// same flow and state machine lookup as a direct read.
			return readETPObject(transFlowName + dataId);
		} else {
			return super.createETPObject(node);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.welbera.cbif.etp.base.xml.ETPXmlParser#handlerChildElementNode(com.welbera
	 * .cbif.etp.base.ETPObject, org.w3c.dom.Node)
	 */
	@Override
	protected void handlerChildElementNode(ETPObject parent, Node node) throws ETPException {
		// Adds nothing to the base behaviour; element and CDATA children are handled there.
		super.handlerChildElementNode(parent, node);
	}

	/*
	 * 获取类 getClass(java.lang.String)
	 */
	@Override
	protected Class getClass(String classType) throws ETPException {
		try {
			// 尝试获取已配置的class对象
			Class c = ClassesContainer.getClassesContainer().getFormatClass(classType);
			if (c != null) {
				return c;
			}

			// 尝试获取引用的class对象
			String className = (String) ETPConfigs.getETPConfigs().getFormatClassNameMap().get(classType);
			if (className != null) {
				c = Class.forName(className);
				ClassesContainer.getClassesContainer().addFormatClass(classType, c);
				return c;
			} else if ("fmtDef".equals(classType)) {// 最后使用未配置的Class对象
				c = Class.forName("com.welbera.cbif.etp.base.FormatElement");
				ClassesContainer.getClassesContainer().addFormatClass(classType, c);
				return c;
			} else {
				throw new ETPException("FormatElement [" + classType + "] does not refer to any knowing class!");
			}
		} catch (Exception e) {
			// Any failure, including the unknown-type exception above, is rewrapped using its
			// toString text.
			throw new ETPException(e.toString());
		}
	}
}
