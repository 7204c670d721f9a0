/*
 * A single transition element parsed from an XML node, made of its id, target state name and
 * implementing class name. toString writes it back as a self-closing tag, indented by the shared
 * StateMachine.tabCount.
 */
package com.welbera.cbif.etp.stateMachine;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;

import org.w3c.dom.Node;

public class StateTransition extends ETPObject {
    protected String targetState;
    protected String implClass;
    private static final long serialVersionUID = 8471917804680632842L;
    
    public StateTransition() {
    }


    public String getName() {
	return this.name;
    }

    public String getTargetStateName() {
	return this.targetState;
    }
    
    public void setTargetStateName(String aTargetStateName) {
	this.targetState = aTargetStateName;
    }


    /**
     * Transitions take no child elements, so anything added here is dropped.
     */
    public void addElement(ETPObject element) throws ETPException {
    }
    
    /**
     * Fills the tag name, id, target state and class from the node and returns this same object.
     */
    public ETPObject instantiatedObject(Node node) throws ETPException {
    	this.tagName = node.getNodeName();
    	this.setName(this.getNodeAttributeValue(node, "id"));
    	this.setTargetStateName(this.getNodeAttributeValue(node, "targetState"));
    	this.setImplClass(this.getNodeAttributeValue(node, "class"));
	
    	return this;
    }
    
    public String toString() {

    	StringBuffer buffer = new StringBuffer();
    	// The indentation depth comes from a static counter on StateMachine, not from this object.
    	for (int i = 0; i < StateMachine.tabCount; i++)
    		buffer.append("\t");

    	buffer.append("<");
    	buffer.append(this.tagName);
    	buffer.append(" ");
    	buffer.append("id");
    	buffer.append(" = \"");
    	buffer.append(this.name);
    	buffer.append("\" ");
    	
    	// Optional attributes appear only when set. For id "t1" and target "s2" with no class, the
    	// output is <tag id = "t1" targetState= "s2" /> followed by CRLF.
    	if (targetState != null) {
    		buffer.append("targetState");
    		buffer.append("= \"");
    		buffer.append(this.targetState);
    		buffer.append("\" ");
    	}
    	
    	if (this.implClass != null) {
    		buffer.append("class");
    		buffer.append(" = \"");
    		buffer.append(this.implClass);
    		buffer.append("\" ");
    	}
    	

    	buffer.append("/>\r\n");
    	
    	return buffer.toString();
    }


	public String getImplClass() {
		return implClass;
	}


	public void setImplClass(String implClass) {
		this.implClass = implClass;
	}

}
