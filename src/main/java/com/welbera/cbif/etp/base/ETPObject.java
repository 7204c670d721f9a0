/*
 * Base of every configuration object built from XML. It carries the id, the tag name and the
 * original id, and gives subclasses a null-tolerant attribute reader for use in
 * instantiatedObject. Its toString renders the object in XML form, and subclasses add their own
 * attributes and child elements through two overridable hooks.
 */
package com.welbera.cbif.etp.base;

import java.io.Serializable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * <p>
 * ETPObject 是所有配置对象（数据、上下文、服务、格式、交易流程、状态机……）的根类。
 * 解析器按标签创建对象后，先调用instantiatedObject读取节点属性，再逐个addElement加入子对象。
 * </p>
 */
public abstract class ETPObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 对象的id */
	protected String name;
	/** 对象在XML中的标签名 */
	protected String tagName;
	/** 请求时使用的原始id（含前缀），克隆时据此重新取得对象 */
	private String origName;

	public ETPObject() {
	}

	public ETPObject(String name) throws ETPException {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrigName() {
		return origName;
	}

	public void setOrigName(String origName) {
		this.origName = origName;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * 取节点的属性值，节点或属性不存在时返回null（不做trim）
	 */
	protected String getNodeAttributeValue(Node node, String attrName) {
		// A null node, a null name, a node without attributes or an absent attribute all give
		// null.
		if (node == null || attrName == null) {
			return null;
		}
		NamedNodeMap attrs = node.getAttributes();
		if (attrs == null) {
			return null;
		}
		Node attr = attrs.getNamedItem(attrName);
		return attr == null ? null : attr.getNodeValue();
	}

	/**
	 * 加入一个子对象
	 */
	public abstract void addElement(ETPObject element) throws ETPException;

	/**
	 * 根据XML节点初始化本对象，返回本对象
	 */
	public abstract ETPObject instantiatedObject(Node node) throws ETPException;

	/**
	 * 扩展属性串，子类按需覆盖
	 */
	public String getExtenedAttributeStr() {
		return "";
	}

	/**
	 * 子元素串，子类按需覆盖
	 */
	public String getChildElementStr() {
		return "";
	}

	public String toString() {
		return toString(0);
	}

	/**
	 * 以XML元素的形式输出，tabCount为缩进的tab数
	 */
	protected String toString(int tabCount) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tabCount; i++) {
			sb.append("\t");
		}
		// Example: tabCount 1, tag "strFmt", id "a", with no extra attributes or children, gives a
		// tab, then <strFmt id="a"/> and a newline.
		sb.append("<").append(getTagName()).append(" id=\"").append(getName()).append("\"");
		sb.append(getExtenedAttributeStr());
		String child = getChildElementStr();
		// A null or empty child string selects the self-closing form.
		if (child == null || child.length() == 0) {
			sb.append("/>\n");
		} else {
			// The child string is inserted as given, so children must supply their own indentation
			// and trailing newlines.
			sb.append(">\n").append(child);
			for (int i = 0; i < tabCount; i++) {
				sb.append("\t");
			}
			sb.append("</").append(getTagName()).append(">\n");
		}
		return sb.toString();
	}
}
