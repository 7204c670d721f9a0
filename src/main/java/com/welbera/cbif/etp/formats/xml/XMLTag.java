/*
 * Base of the XML formats: each format object stands for one element named by tagName, and its
 * children stand for nested elements. format and unformat are the public entry points; they hand
 * the whole data object to the abstract formatNode and unformatNode, which subclasses implement
 * recursively. getDataElement and getChildData decide which data object each child works on,
 * creating missing ones while parsing. The escaping done in escape is undone by the DOM parser in
 * parse.
 */
package com.welbera.cbif.etp.formats.xml;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.formats.KeyedCollectionFormat;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;

import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * XML格式的基类：每个格式对应一个XML元素（元素名为属性tagName），子格式对应子元素。
 * 作为fmtDef的子格式时，format输出整个XML文本，unformat解析XML文本并按格式树取值。
 * 没有dataName的子格式与父格式共用同一数据集合。
 */
public abstract class XMLTag extends KeyedCollectionFormat {

	private static final long serialVersionUID = 1L;

	/** XML元素名 */
	protected String xmlTagName;

	public XMLTag() {
	}

	public XMLTag(String name) throws ETPException {
		super(name);
	}

	public ETPObject instantiatedObject(Node node) throws ETPException {
		super.instantiatedObject(node);
		// tagName is taken out of params so that only the remaining attributes are echoed by
		// getXmlStartTag.
		setXmlTagName((String) params.remove("tagName"));
		return this;
	}

	/**
	 * 在本格式的元素parent下找子格式childFmt的元素：第一个同名的子元素，没有时返回null
	 */
	public Node getChildNode(Node parent, FormatElement childFmt) throws XMLFormatException, ETPException {
		// Only the first element child with the child format's tag name is returned; later
		// duplicates are ignored. A null parent yields null.
		String name = ((XMLTag) childFmt).getXmlTagName();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (Node.ELEMENT_NODE == n.getNodeType() && n.getNodeName().equals(name)) {
				return n;
			}
		}
		return null;
	}

	/**
	 * 开始标签：元素名加上未被识别的属性
	 */
	public String getXmlStartTag() {
		// Every entry left in params is written as an attribute, so configured extra attributes
		// appear verbatim on the output element.
		StringBuffer tmpStr = new StringBuffer("<").append(getXmlTagName());
		for (Map.Entry<String, String> e : params.entrySet()) {
			tmpStr.append(GeneralUtil.getAttrStr(e.getKey(), e.getValue()));
		}
		return tmpStr.append(">").toString();
	}

	/** 将数据data按本格式写成XML加到out */
	protected abstract void formatNode(ETPObject data, StringBuffer out) throws ETPException;

	/** 从本格式的元素node中取值存入data */
	protected abstract void unformatNode(Node node, ETPObject data) throws ETPException;

	/** 解析时新建本格式对应的数据元素 */
	protected DataElement newDataElement(String name) throws ETPException {
		return new KeyedCollection(name);
	}

	/**
	 * 找不到数据时，按本格式的种类新建（createFlag为true时）
	 */
	public DataElement getDataElement(ETPObject dataColl, boolean createFlag) throws ETPException {
		// The lookup is done without creation first, so that the subclass hook newDataElement,
		// rather than the parent class, chooses the kind of element to create: a DataElement for
		// leaves, an IndexedCollection for repeats, or a KeyedCollection by default.
		DataElement data = super.getDataElement(dataColl, false);
		if (data == null && createFlag) {
			data = newDataElement(dataName);
			// A Context gets the new element through its own addElement. Any other container is
			// cast to KeyedCollection, so it must be one.
			if (Context.class.isInstance(dataColl)) {
				((Context) dataColl).addElement(data);
			} else {
				((KeyedCollection) dataColl).addElement(data);
			}
		}
		return data;
	}

	/** 子格式对应的数据：没有dataName的子格式与本格式共用数据 */
	protected ETPObject getChildData(FormatElement childFmt, ETPObject data, boolean createFlag) throws ETPException {
		// A child with no dataName works on the same object as its parent, which lets a wrapper
		// element group fields without adding a nesting level to the data.
		return StringUtil.isNullorEmpty(childFmt.getDataName()) ? data : childFmt.getDataElement(data, createFlag);
	}

	public String format(Context context, StringBuffer content) throws ETPException {
		formatNode(context, content);
		return content.toString();
	}

	public String format(DataElement dataElement, StringBuffer content) throws ETPException {
		formatNode(dataElement, content);
		return content.toString();
	}

	/**
	 * The parsed document's root element is passed in as this format's node without checking its
	 * name. The whole remainder of the content is consumed, so the returned offset is always
	 * content.length().
	 */
	public int unformat(String content, int offset, Context context) throws ETPException {
		unformatNode(parse(content.substring(offset)), context);
		return content.length();
	}

	public int unformat(String content, int offset, DataElement element) throws ETPException {
		unformatNode(parse(content.substring(offset)), element);
		return content.length();
	}

	/** 解析XML文本，返回根元素 */
	private Node parse(String xml) throws XMLFormatException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With this feature set, any document containing a DOCTYPE declaration fails to parse.
			// That failure, like every other parse failure, surfaces as an XMLFormatException
			// naming this format.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			return doc.getDocumentElement();
		} catch (Exception e) {
			throw new XMLFormatException("parse xml error at FormatElement[" + getName() + "]", "XMLTag.parse(String)", e.getMessage());
		}
	}

	protected static String escape(String text) {
		// & is replaced first so that the & characters introduced by the other two replacements
		// are not escaped again. For example, a<b&c becomes a&lt;b&amp;c.
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public String getExtenedAttributeStr() {
		// tagName is written back alongside the parent's attributes because instantiatedObject
		// removed it from params.
		return super.getExtenedAttributeStr() + GeneralUtil.getAttrStr("tagName", xmlTagName);
	}

	public String getXmlTagName() {
		return xmlTagName;
	}

	public void setXmlTagName(String xmlTagName) {
		this.xmlTagName = xmlTagName;
	}
}
