/*
 * Container XML format: an element whose children are written and read in the configured order,
 * working on a KeyedCollection or the context. Each child receives the data chosen by
 * getChildData. Parsing creates missing data, whereas formatting does not.
 */
package com.welbera.cbif.etp.formats.xml;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.util.StringUtil;

import org.w3c.dom.Node;

/**
 * XML容器元素：依次输出/解析各子格式的元素，对应一个KeyedCollection（或context）
 */
public class XMLWrapFormat extends XMLTag {

	private static final long serialVersionUID = 1L;

	public XMLWrapFormat() {
	}

	public XMLWrapFormat(String name) throws ETPException {
		super(name);
	}

	protected void formatNode(ETPObject data, StringBuffer out) throws ETPException {
		// With an empty tagName no wrapper element is written, and the children's elements appear
		// directly at this level.
		boolean hasTag = !StringUtil.isNullorEmpty(getXmlTagName());
		if (hasTag) {
			out.append(getXmlStartTag());
		}
		for (FormatElement childFmt : children) {
			((XMLTag) childFmt).formatNode(getChildData(childFmt, data, false), out);
		}
		if (hasTag) {
			out.append("</").append(getXmlTagName()).append(">");
		}
	}

	protected void unformatNode(Node node, ETPObject data) throws ETPException {
		for (FormatElement childFmt : children) {
			Node childNode = getChildNode(node, childFmt);
			// Child elements missing from the message are skipped, and their data is neither
			// created nor changed.
			if (childNode != null) {
				((XMLTag) childFmt).unformatNode(childNode, getChildData(childFmt, data, true));
			}
		}
	}
}
