/*
 * Holds the workflow engine host name and port for a Service, fills them from a DOM node's
 * engineHostName and engineHostPort attributes, and writes them back out as an attribute string;
 * adding elements and closing do nothing.
 */
package com.welbera.cbif.etp.services.flow;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.Service;

import org.w3c.dom.Node;

public class FlowService extends Service {

	/**
	 * Both fields keep these defaults until instantiatedObject replaces them with the node's
	 * attribute values.
	 */
	private String engineHostName = "127.0.0.1";
	private String engineHostPort = "0000";


	public FlowService() {
	}
	
	public String getEngineHostName() {
		return engineHostName;
	}

	public String getEngineHostPort() {
		return engineHostPort;
	}

	public void addElement(ETPObject element) throws ETPException {
		
	}

	public void close() throws ETPException {

	}

	public String getExtenedAttributeStr() {
		StringBuffer sb = new StringBuffer(" ");
		sb.append("engineHostName");
		sb.append("=\"");
		sb.append(this.engineHostName);
		sb.append("\" ");
		sb.append("engineHostPort");
		sb.append("=\"");
		sb.append(this.engineHostPort);
		sb.append("\" ");
		
		return sb.toString();
	}

	public String getChildElementStr() {
		return null;
	}

	public ETPObject instantiatedObject(Node node) throws ETPException {
		// The superclass reads the node first. Each attribute is stored before it is checked, so a
		// null or whitespace-only value is left in its field when the exception is thrown.
		super.instantiatedObject(node);
		
		engineHostName = getNodeAttributeValue(node, "engineHostName");
		if (engineHostName == null || "".equals(engineHostName.trim()))
			throw new ETPException("Flow Initial Exception",
					"FlowService:instantiatedObject(Node node)", "工作流服务器地址参数[engineHostName]不能为空。");
	
		engineHostPort = getNodeAttributeValue(node, "engineHostPort");
		if (engineHostPort == null || "".equals(engineHostPort.trim()))
			throw new ETPException("Flow Initial Exception",
					"FlowService:instantiatedObject(Node node)", "工作流登陆用户名参数[engineHostPort]不能为空。");
		else
			return this;
	}

}
