/*
 * Maps an event name, its id, to the name of a destination step. It is read from an XML element
 * whose id and dest attributes are required and whose des attribute is optional.
 * TransactionStep.getConditions turns each Transition into a condition keyed "on<id>Do", and
 * toString(int) renders it back as a self-closing tag that TransactionStep nests inside its own.
 */
package com.welbera.cbif.etp.base;

import org.w3c.dom.Node;

/**
 * 功能描述 事件与目标事务步骤的对应对象.
 */
public class Transition extends ETPObject{
	private static final long serialVersionUID = 6201039949247850025L;
	
	/**
	 * 该事件对应的目标事务步骤名.
	 */
	private String dest;
	
	/**
	 * Transition描述.
	 */
	private String description;
	
	/**
	 * 功能描述 获取描述.
	 * <p></p>
	 * @return 描述.
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * 功能描述 设置描述.
	 * <p></p>
	 * @param description 描述.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 功能描述  获得目标事务步骤.
	 * <p></p>
	 * @return 目标事务步骤名.
	 */
	public String getDest() {
		return dest;
	}

	/**
	 * 功能描述  设定目标事务步骤.
	 * <p></p>
	 * @param dest 目标事务步骤名.
	 */
	public void setDest(String dest) {
		this.dest = dest;
	}
	
	/**
	 * 功能描述  添加方法.该方法不能用作添加操作.
	 * <p></p>
	 * @param element 该元素无作用.
	 */
	public void addElement(ETPObject element) throws ETPException{
		
	}

	/**
	 * The tag name is recorded, but toString always writes "transition" whatever the element was
	 * called.
	 */
	public ETPObject instantiatedObject(Node node)throws ETPException{
		
		super.tagName = node.getNodeName();
		
		String name = getNodeAttributeValue(node, "id");
		
		// Null and empty ids are rejected. Values are not trimmed, so an id of only spaces is
		// accepted.
		if(name == null || "".equals(name)){
			throw new ETPException("Transition catched exception.",
					"Transition.instantiatedObject(Node)",
					"Transition 's [id] can NOT be NULL.");
		}
		
		setName(name);
		
		String dest = getNodeAttributeValue(node, "dest");
		
		// Same rule for dest: it must be present and non-empty, because getConditions uses it as
		// the condition's target.
		if(dest == null || "".equals(dest)){
			throw new ETPException("Transition catched exception.",
					"Transition.instantiatedObject(Node)",
					"Transition 's [dest] can NOT be NULL.");
		}
		
		this.setDest(dest);
		
		this.setDescription(getNodeAttributeValue(node, "des"));
		
		return this;
	}
	
	/**
	 * 功能描述 返回Transition的配置文本.
	 * <p></p>
	 * @return Transition信息.
	 */
	public String toString(){
		return toString(0);
	}
	
	/**
	 * 功能描述 按缩进返回Transition的配置文本.
	 * <p></p>
	 * @param tabCount 缩进的制表符个数.
	 * @return Transition信息.
	 */
	public String toString(int tabCount){
		// The des attribute is written only when non-empty, and no newline is added, so
		// TransactionStep.toString(int) places consecutive transitions on one line.
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0; i < tabCount; i++){
			sb.append("\t");
		}
		
		sb.append("<");
		sb.append("transition");
		sb.append(" ");
		sb.append("id");
		sb.append("=\"");
		sb.append(this.getName());
		sb.append("\" ");
		
		sb.append("dest");
		sb.append("=\"");
		sb.append(this.getDest());
		sb.append("\" ");
		
		if(description != null && !"".equals(description)){
			sb.append("des");
			sb.append("=\"");
			sb.append(this.getDescription());
			sb.append("\" ");
		}
		sb.append("/>");
		return sb.toString();
	}
	
}
