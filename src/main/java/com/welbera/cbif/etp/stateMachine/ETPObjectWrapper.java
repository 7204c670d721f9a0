/*
 * Acts as a generic holder for a parsed XML element. instantiatedObject records the node's tag
 * name as the type, and addElement collects child objects in the order they arrive. toString wraps
 * the children's text in opening and closing tags of that type. ETPState reads the type and
 * children to pick out transitions and actions.
 */
package com.welbera.cbif.etp.stateMachine;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class ETPObjectWrapper extends ETPObject{
	private static final long serialVersionUID = 102996305793978271L;
	protected String type;
	protected ArrayList<ETPObject> etpObjects=new ArrayList<ETPObject>();
	
	@Override
	public void addElement(ETPObject element) throws ETPException{
		etpObjects.add(element);
	}
	@Override
	public ETPObject instantiatedObject(Node node) throws ETPException {
		type=node.getNodeName();
		return this;
	}
	@Override
	public String getName() {
		return type;
	}
	public String toString(){
		StringBuffer buffer= new StringBuffer();
		buffer.append("<"+this.type+">\r\n");
		for(int i=0;i<this.etpObjects.size();i++){
			try{
				// A child whose toString throws is skipped, so one bad child never aborts the
				// whole rendering.
				buffer.append(etpObjects.get(i).toString()+"\r\n");
			}catch(Exception e){
				continue;
			}
		}
		buffer.append("</"+this.type+">\r\n");
		
		return buffer.toString();
	}
}
