/*
 * Wraps a level of nested XML and finds the DOM element that belongs to each child format inside a
 * parent node. instantiatedObject copies the configured "name" param into xmlDataName.
 * getChildNode matches a child format's element by tag name. For elements named "data" it also
 * requires the element's name attribute to equal the nested wrapper child's data name. A wrapper
 * with no XML tag name adds no level, and its children are searched directly in the parent.
 */
package com.welbera.cbif.etp.formats.NestedXml;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.formats.xml.XMLFormatException;
import com.welbera.cbif.etp.formats.xml.XMLTag;
import com.welbera.cbif.etp.formats.xml.XMLWrapFormat;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @desc 		<p>嵌套性xml格式解析，主要解决xml嵌套形成的复杂结构</p>
 * 				<p>检索当前node下所有的childNode(包括subNode/TextNode)</p>
 *
 * @file		NestedXmlWrapFormat.java
 */
public  class NestedXmlWrapFormat extends XMLWrapFormat {

	
	private static final long serialVersionUID = -3915300873446292752L;

	private static final String tagNameSelf = "nestedXmlWrap";
	public NestedXmlWrapFormat() {
		super();
		setTagName(tagNameSelf);
	}
	public NestedXmlWrapFormat(String eleName) throws ETPException{
		super(eleName);
		setTagName(tagNameSelf);
	}
	
	/**
	 * Holds the configured "name" param. A parent wrapper uses it to pick this wrapper's "data"
	 * element among siblings that share that tag name.
	 */
	private String xmlDataName;
	
	public ETPObject instantiatedObject(Node node) throws ETPException{
		super.instantiatedObject(node);
		// "name" is left in params, which is why getExtenedAttributeStr checks params before
		// writing it again.
		setXmlDataName((String)params.get("name"));
		
		return this;
	}
	
	/* (non-Javadoc)
	 * @see com.welbera.cbif.etp.formats.xml.XMLTag#getChildNode(org.w3c.dom.Node, com.welbera.cbif.etp.base.FormatElement)
	 */
	public Node getChildNode(Node parent,FormatElement childFmt)
										throws XMLFormatException, ETPException{
		//如果没有父亲节点，则直接返回null
		if (parent == null){
			return null;
		}
		// With no tag name of its own, the wrapper passes the parent through unchanged.
		if (StringUtil.isNullorEmpty(this.getXmlTagName())){
			return parent;
		} 
		NodeList childNodes = parent.getChildNodes(); 

		Node subNode = null;
		// The cast requires every child format to be an XMLTag. It sits outside the try block, so
		// a failed cast is not wrapped in XMLFormatException.
		String xmlNodeName = ((XMLTag)childFmt).getXmlTagName() ;
		String	xmlDataName = null;
		// Only nested wrapper children carry a data name. For any other child xmlDataName stays
		// null, so a "data" element is never returned for it.
		if (NestedXmlWrapFormat.class.isInstance(childFmt)){
			xmlDataName = ((NestedXmlWrapFormat)(Object)childFmt).getXmlDataName();
		}
		for (int j = 0; j < childNodes.getLength(); j++){
			try{
				Node childNode = (Node)childNodes.item(j);
	  			// Text, comment and other non-element children are skipped.
	  			if (Node.ELEMENT_NODE == childNode.getNodeType()){
					//判断节点名字是否相同(如果该节点不是data，则名称为xmlNodeName的节点即为所要搜索的节点)
		  			if (childNode.getNodeName().equals(xmlNodeName)){
		  				// A child with a name attribute takes the element whose name matches; otherwise
		  				// the first element with the child's tag name wins. "data" elements share
		  				// one tag name, so their name attribute must also equal the child's data
		  				// name.
		  				if (!"data".equals(xmlNodeName)){
		  					String childName = childFmt.getParams().get("name");
		  					if (childName == null || childName.equals(super.getNodeAttributeValue(childNode,"name"))){
		  						subNode = childNode;
		  						break;
		  					}
		  				}else{
		  					//判断该节点是否是所指定的name属性的节点
			  				if (super.getNodeAttributeValue(childNode,"name").equals(xmlDataName)){	  					
			  					subNode = childNode;
			  					break;
			  				}
		  				}	   
		  			}
					
	  			}
			}catch (Exception e) {
				// Any failure while scanning, such as an unexpected attribute lookup result, is
				// rethrown with this format's name.
				throw new XMLFormatException(
					"parse childNode error at FormatElement["+this.getName()+"]"
					,"NestedXmlWrapFormat.getChildNode(Node, FormatElement)"
					,e.getMessage());
			}	
  		}//end for
		
		// Null when no element matched, which is the same result as a null parent.
		return subNode;
	}
	
	public String getXmlDataName() {
		return xmlDataName;
	}
	public void setXmlDataName(String xmlDataName) {
		this.xmlDataName = xmlDataName;
	}
	
	/* (non-Javadoc)
	 * @see com.welbera.cbif.etp.formats.xml.XMLTag#getExtenedAttributeStr()
	 */
	public String getExtenedAttributeStr(){
		StringBuffer tmpStr = new StringBuffer("");
		tmpStr.append(super.getExtenedAttributeStr());
		// The name attribute is appended from xmlDataName only when params holds no "name" key.
		if (!params.containsKey("name")){
			tmpStr.append(GeneralUtil.getAttrStr("name",this.getXmlDataName()));
		}
		return tmpStr.toString();
	}
}
