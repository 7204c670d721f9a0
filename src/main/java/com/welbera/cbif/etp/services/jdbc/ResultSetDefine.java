/*
 * Keeps a configuration node as a tag name plus its attributes, in document order. Its name is
 * taken from the id attribute, and toString rewrites it as one self-closing element.
 */
package com.welbera.cbif.etp.services.jdbc;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.util.GeneralUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 存储过程返回结果集的定义，JDBCProcedureDefine的子元素；配置的属性原样保存，回写时按原顺序输出
 */
public class ResultSetDefine extends ETPObject {
	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

	/**
	 * Child elements of the configuration node are ignored.
	 */
	@Override
	public void addElement(ETPObject element) throws ETPException {
	}

	@Override
	public ETPObject instantiatedObject(Node node) throws ETPException {
		setTagName(node.getNodeName());
		NamedNodeMap attrs = node.getAttributes();
		// The LinkedHashMap keeps attributes in document order, so toString reproduces them in
		// that order.
		for (int i = 0; i < attrs.getLength(); i++) {
			attributes.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		// Without an id attribute the name is null.
		setName(attributes.get("id"));
		return this;
	}

	@Override
	public String toString(int tabCount) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tabCount; i++) {
			sb.append("\t");
		}
		sb.append("<").append(getTagName());
		for (Map.Entry<String, String> attr : attributes.entrySet()) {
			sb.append(GeneralUtil.getAttrStr(attr.getKey(), attr.getValue()));
		}
		sb.append("/>\n");
		return sb.toString();
	}
}
