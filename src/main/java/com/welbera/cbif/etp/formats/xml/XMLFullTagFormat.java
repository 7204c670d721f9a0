/*
 * Leaf XML format that maps one DataElement value to the text of a single element. Formatting
 * escapes the value between start and end tags, and parsing takes the element's text back into the
 * value.
 */
package com.welbera.cbif.etp.formats.xml;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;

import org.w3c.dom.Node;

/**
 * XML叶子元素：&lt;tag 属性&gt;值&lt;/tag&gt;
 */
public class XMLFullTagFormat extends XMLTag {

	private static final long serialVersionUID = 1L;

	public XMLFullTagFormat() {
	}

	public XMLFullTagFormat(String name) throws ETPException {
		super(name);
	}

	protected DataElement newDataElement(String name) throws ETPException {
		return new DataElement(name);
	}

	protected void formatNode(ETPObject data, StringBuffer out) throws ETPException {
		// A null data object or a null value still produces the element, but empty, e.g.
		// <amt></amt>, because escape turns null into an empty string.
		Object value = data == null ? null : ((DataElement) data).getValue();
		out.append(getXmlStartTag()).append(escape(value == null ? null : value.toString()));
		out.append("</").append(getXmlTagName()).append(">");
	}

	/**
	 * The DOM parser has already decoded entities, so text written as &lt; arrives here as < and
	 * the value round-trips. getTextContent also joins the text of any nested elements.
	 */
	protected void unformatNode(Node node, ETPObject data) throws ETPException {
		((DataElement) data).setValue(node.getTextContent());
	}
}
