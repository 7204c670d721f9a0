/*
 * Describes a leaf field of a nested XML layout and renders its start tag. instantiatedObject
 * reads the type, length and scale settings from the configuration node's params and removes them.
 * getXmlStartTag then writes those three as attributes, followed by whatever params are left, so
 * the tag carries each key once. Call instantiatedObject before getXmlStartTag; otherwise the
 * three keys are still in params and appear twice. The element name falls back to "field", and the
 * type falls back to "string".
 */
package com.welbera.cbif.etp.formats.NestedXml;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.formats.xml.XMLFullTagFormat;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;

import java.util.Iterator;

import org.w3c.dom.Node;

/**
 * @desc 		xml文档节点的格式解析类，可支持任意的xml文档树结构的解析
 * 				默认的该节点的XmlTagName的值为fmt_xmlTagName
 * @file		NestedXmlFullTagFormat.java
 */
public  class NestedXmlFullTagFormat extends XMLFullTagFormat {

	private static final long serialVersionUID = 3383625999519145172L;

	
	private static final String tagNameSelf = "nestedXmlFullTag";
	
	private static final String fmt_xmlTagName = "field";
	
	/**
	 * Starts as "string". instantiatedObject sets it back to "string" when the configuration gives
	 * a missing or empty type.
	 */
	private String type = "string" ;
	private String length;
	private String scale;
	
	/**
	 * 缺省构造函数
	 */
	public NestedXmlFullTagFormat() {
		super();
		setTagName(tagNameSelf);
	}
	/**
	 * 节点名字构造函数
	 * @param eleName 节点名字
	 * @throws ETPException
	 */
	public NestedXmlFullTagFormat(String eleName) throws ETPException{
		super(eleName);
		setTagName(tagNameSelf);
	}
	  	
	/* (non-Javadoc)
	 * @see com.welbera.cbif.etp.formats.xml.XMLTag#instantiatedObject(org.w3c.dom.Node)
	 */
	public ETPObject instantiatedObject(Node node) throws ETPException{
		super.instantiatedObject(node);
		// Each key is read and then removed, so the attribute loop in getXmlStartTag does not
		// write it a second time.
		setType((String)params.get("type"));
		params.remove("type");
		if (StringUtil.isNullorEmpty(getType())){
			setType("string");
		}
		setLength((String)params.get("length"));
		params.remove("length");
		setScale((String)params.get("scale"));
		params.remove("scale");
		
		
				
		return this;
	}
	
	/* (non-Javadoc)
	 * @see com.welbera.cbif.etp.formats.xml.XMLTag#getXmlTagName()
	 */
	public String getXmlTagName(){
		// The default "field" is stored the first time a null or empty name is read, so later
		// reads get the stored value.
		if (StringUtil.isNullorEmpty(this.xmlTagName)){
			setXmlTagName(fmt_xmlTagName);
		}
		return this.xmlTagName;
	}
	
	/* (non-Javadoc)
	 * @see com.welbera.cbif.etp.formats.xml.XMLFullTagFormat#getXmlStartTag()
	 */
	public String getXmlStartTag(){
		StringBuffer tmpStr = new StringBuffer("<");
		tmpStr.append(this.getXmlTagName());
		tmpStr.append(GeneralUtil.getAttrStr("type",this.getType()));
		tmpStr.append(GeneralUtil.getAttrStr("length",this.getLength()));
		tmpStr.append(GeneralUtil.getAttrStr("scale",this.getScale()));
			
		// Each remaining param is written as name="value", and a null value is written as an empty
		// string. The attribute order follows the key iteration of params.
		if (params.size()>0){
			Iterator<String> ite = params.keySet().iterator();
			while (ite.hasNext()){
				String attrName = (String)ite.next();
				String attrValue = (String)params.get(attrName);
				tmpStr.append(" ").append(attrName).append("=\"").append(attrValue==null?"":attrValue).append("\"");
			}
		}
		tmpStr.append(">");
		return tmpStr.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.welbera.cbif.etp.formats.xml.XMLTag#getExtenedAttributeStr()
	 */
	public String getExtenedAttributeStr(){
		StringBuffer tmpStr = new StringBuffer("");
		tmpStr.append(super.getExtenedAttributeStr());
		// The same three attributes are appended after the parent's extended attributes.
		tmpStr.append(GeneralUtil.getAttrStr("type",this.getType()));
		tmpStr.append(GeneralUtil.getAttrStr("length",this.getLength()));
		tmpStr.append(GeneralUtil.getAttrStr("scale",this.getScale()));
		return tmpStr.toString();
	}


	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the length
	 */
	public String getLength() {
		return length;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(String length) {
		this.length = length;
	}

	/**
	 * @return the scale
	 */
	public String getScale() {
		return scale;
	}

	/**
	 * @param scale the scale to set
	 */
	public void setScale(String scale) {
		this.scale = scale;
	}
	
}
