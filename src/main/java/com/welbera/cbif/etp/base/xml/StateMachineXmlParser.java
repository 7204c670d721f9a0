/*
 * Reads state-machine definitions with the transaction-flow parsing it inherits, and changes only
 * two things: how a type name becomes a Java class, and where a self-defined file is found. Both
 * constructors tag the parser as "StateMachines". The parent's createETPObject calls getClass by
 * dynamic dispatch, so state-machine nodes are resolved through the state-machine class map before
 * the step map.
 */
package com.welbera.cbif.etp.base.xml;

import com.welbera.cbif.etp.base.ClassesContainer;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPException;

import org.w3c.dom.Document;

/**
 * 所有业务逻辑状态机定义的读取和生成类
 */

public class StateMachineXmlParser extends TransactionFlowXmlParser {

	public StateMachineXmlParser() {
		super();
		parserType = "StateMachines";
	}

	public StateMachineXmlParser(String xmlFileName) throws ETPException {
		super(xmlFileName);
		parserType = "StateMachines";
	}
	
	/**
	 * 根据状态机的类型名称得到一个对于的类的实例函数，用到的是Java的反射机制（reflect）
	 * 
	 * @param classType
	 *             状态机的名称或状态机步骤的名称（如果是步骤的话，它们的类型名称的定义也是和状态机的定义是一样的）
	 * @return 状态机或状态机步骤所对应的类
	 * @throws ETPException
	 */
	protected Class getClass(String classType) throws ETPException {
		// Lookup order is: classes already cached as state machines, then classes cached as steps,
		// then the configured state-machine name map, then the step name map, and last classType
		// itself as a fully qualified class name. Only a hit in the state-machine map is cached as
		// a state-machine class. Every other load, the raw-name fallback included, is cached as a
		// step class, so the next call returns from the step-cache check.
		Class c = null;
		try {
			//首先判断在已加载的类（ClassesContainer）中是否存在
			c = ClassesContainer.getClassesContainer().getStateMachineClass(classType);
			if (null != c) {
				return c;
			}

			
			c = ClassesContainer.getClassesContainer().getTransStepClass(classType);
			if (null != c) {
				return c;
			}

			//获取选项（若选项中定义了名称的类路径）
			String className = (String)ETPConfigs.getETPConfigs()
					.getStateMachineClassNameMap().get(classType);
			
			if (className == null) {
				className = (String) ETPConfigs.getETPConfigs()
						.getTransStepClassNameMap().get(classType);
				if (className == null) {
					className = classType;
				}
				c = Class.forName(className);
				//将加载的类放入一个类的容器中，供下次使用
				ClassesContainer.getClassesContainer().addTransStepClass(classType,c);
			}else{
				c = Class.forName(className);
				ClassesContainer.getClassesContainer().addStateMachineClass(classType,c);
			}

		} catch (Exception e) {
			// Any failure, such as a ClassNotFoundException from Class.forName, is rethrown as an
			// ETPException with the cause's message appended.
			throw new ETPException(
					"StateMachineXmlParser catched exception",
					"StateMachineXmlParser.getClass(String)",
					"StateMachine [" + classType
							+ "] does not refer to any knowing class!"
							+ e.getMessage());
		}
		return c;
	}
	
	protected Document loadSelfDefTransFlowFile(String transFlowName)
			throws ETPException {
		// The cache is read only when enableCache is set, but the loaded document is stored in
		// selfDefDocuments either way.
		Document doc = null;
		if (enableCache) {
			doc = (Document) selfDefDocuments.get(transFlowName);
			if (doc != null)
				return doc;
		}
		String fileName = ETPConfigs.getETPConfigs()
				.getSelfDefStateMachineFileName(transFlowName);
		String rootPath = ETPConfigs.getETPConfigs()
		.getSelfDefStateMachineFilesPath();
		String fileSeparator = System.getProperty("file.separator");
		// Example: config path /cfg, state-machine path sm and file a.xml give /cfg/sm/a.xml with
		// '/' as separator. A separator is always put between the config path and rootPath,
		// whether or not rootPath already starts with one.
		String fullPath = ETPConfigs.getETPConfigs().getConfigPath()+fileSeparator
			+rootPath+fileSeparator+fileName;	
		
		doc = loadXMLFile(fullPath);
		// A null result from loadXMLFile becomes an ETPException naming the flow and the main rule
		// file.
		if (doc == null)
			throw new ETPException(
					"StateMachineXmlParser.readObject(String): ETPObject's name of  '"
							+ transFlowName
							+ "' Not defined in rulefile "
							+ xmlFileName
							+ "! or selfDefined file !");
		selfDefDocuments.put(transFlowName, doc);

		return doc;
	}
	
}
