/*
 * Repeating XML format: one IndexedCollection is written as a wrapper element with one item
 * element per entry. On parsing, each matching item element is rebuilt as an entry. The first
 * child format is the template for every item and does the per-item work through its own
 * formatNode and unformatNode.
 */
package com.welbera.cbif.etp.formats.xml;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.IndexedCollection;

import org.w3c.dom.Node;

/**
 * XML重复元素：本元素下每个与子格式同名的元素对应IndexedCollection中的一项
 */
public class XMLICollFormat extends XMLTag {

	private static final long serialVersionUID = 1L;

	public XMLICollFormat() {
	}

	public XMLICollFormat(String name) throws ETPException {
		super(name);
	}

	protected DataElement newDataElement(String name) throws ETPException {
		return new IndexedCollection(name);
	}

	protected void formatNode(ETPObject data, StringBuffer out) throws ETPException {
		// Only the first child format is used, so at least one child format must be configured. A
		// null collection still yields the empty wrapper, e.g. <rows></rows>.
		XMLTag item = (XMLTag) children.get(0);
		out.append(getXmlStartTag());
		for (int i = 0; data != null && i < ((IndexedCollection) data).size(); i++) {
			item.formatNode(((IndexedCollection) data).getElementAt(i), out);
		}
		out.append("</").append(getXmlTagName()).append(">");
	}

	protected void unformatNode(Node node, ETPObject data) throws ETPException {
		XMLTag item = (XMLTag) children.get(0);
		IndexedCollection iColl = (IndexedCollection) data;
		// Existing entries are cleared first, so parsing replaces the collection instead of
		// appending to it.
		iColl.removeAll();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Text, comments and elements with other names are skipped. For example,
			// <rows><row/><x/><row/></rows> yields two entries.
			if (Node.ELEMENT_NODE == n.getNodeType() && n.getNodeName().equals(item.getXmlTagName())) {
				DataElement element = item.newDataElement(item.getDataName());
				item.unformatNode(n, element);
				iColl.addElement(element);
			}
		}
	}
}
