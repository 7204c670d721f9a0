/*
 * Parses transaction-flow definitions into ETPObject instances. It searches the main rule document
 * first, then self-defined or template files, each kept in selfDefDocuments under its flow name
 * once loaded. readETPObject finds a node by id. createETPObject then picks a class from the class
 * attribute, the element name or a step's id, creates it through getClass, and fills it from the
 * node and its children. A refFormat child is resolved to a format element and added to its
 * parent. loadExtendedFiles attaches extra documents, listed under an extendedFiles node, to five
 * other parsers.
 */
package com.welbera.cbif.etp.base.xml;

import com.welbera.cbif.etp.base.ClassesContainer;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.base.TransactionFlow;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 所有业务逻辑流程定义的读取和生成类
 */

public class TransactionFlowXmlParser extends ETPXmlParser {

/**
 * Self-defined or template documents keyed by the flow name they were loaded for. getNodeById
 * reads this map to resolve 'flow-id' references and to fall back when the main document has no
 * match.
 */
protected HashMap<String, Document> selfDefDocuments = new HashMap<String,Document>();

public TransactionFlowXmlParser() {
	super();
	parserType = "Transactions";
}

public TransactionFlowXmlParser(String xmlFileName) throws ETPException {
	super(xmlFileName);
	parserType = "Transactions";
}

public ETPObject readETPObject(String name) throws ETPException {
    try {
        ETPObject etpObj = null;
        String origName = name;
        if (enableCache) {
        	etpObj = (ETPObject) etpObjectCache.get(name);
            if (etpObj != null) {
            	// Cached objects are returned as the same instance each time; a cached
            	// TransactionFlow has resetContext called on it before it is returned again.
            	if(TransactionFlow.class.isInstance(etpObj)){
            		((TransactionFlow)etpObj).resetContext();
            	}
                return etpObj;
            }
        }

        // The cache is checked outside this lock. Two threads that both miss can therefore each
        // build an object in turn, and the later one replaces the cached entry.
        synchronized (this) {
        	//获取业务ID对应的根节点
            Node rootNode = getNodeById(getRootNode(getDocument()), name);

            // Search order for the id: the main rule document, then this parser's self-defined or
            // template file, then the state-machine directory through stateMachineXmlParser.
            if(rootNode == null){

            	//如果在业务流程文件中没找到，则在业务流程自定义目录下查找
				// Only an id named in files/transactions or files/transTemplates has a file there; any
				// other id goes on to the state-machine directory, where there is one.
				if (stateMachineXmlParser == null
						|| ETPConfigs.getETPConfigs().getSelfDefTransFlowFileName(name) != null
						|| ETPConfigs.getETPConfigs().getTransFlowTemplateFileName(name) != null) {
					Document doc = loadSelfDefTransFlowFile(name);
					rootNode = getNodeById(getRootNode(doc), name);
				}
			}
			if(rootNode == null){

            	//如果在自定义目录没找到,则在状态机自定义目录中查找
				Document doc = stateMachineXmlParser.loadSelfDefTransFlowFile(name);
				rootNode = getNodeById(getRootNode(doc), name);
			}
            if (rootNode == null) {
                throw new ETPException(
                        "TransactionFlowXmlParser.readObject(String): ETPObject's name of "
                                + " '" + name + "' Not defined in rulefile "
                                + xmlFileName + "! or selfDefined file !");
            }
            etpObj = createETPObject(rootNode);
            // origName equals name here; it is recorded on the new object before the object is
            // cached.
            etpObj.setOrigName(origName);
            if (enableCache) {
                etpObjectCache.put(name, etpObj);
            }
        }

        if (etpObj != null)
            return etpObj;
    } catch (ETPException e) {
        // Every ETPException from lookup or creation is rewrapped with the requested name; other
        // exception types pass through unchanged.
        throw new ETPException(
                "TransactionXmlParser catched exception",
                "TransactionXmlParser.readETPObject(String)",
                "ETPObject's name of " + name 
                        + " can not created," + e.getMessage());
    }

    return null;
}

/**
 * 根据业务逻辑类型或交易步骤的类型定义得到用Java实现的类，既用到的Java的反射机制（reflect）。
 * 
 * @param classType
 *             业务逻辑类型或交易步骤的类型定义
 * @return 业务逻辑类型或交易步骤的类型定义所用Java实现的类
 * @throws ETPException
 */
protected Class getClass(String classType) throws ETPException {
	// Same lookup order as the state-machine parser, but with the transaction-flow maps: cached
	// flow class, cached step class, flow name map, step name map, then classType as a class name.
	// Only a class found through the flow map is cached as a flow class; everything else is cached
	// as a step class.
	Class c = null;
	try {
		//首先判断在已加载的类（ClassesContainer）中是否存在
		c = ClassesContainer.getClassesContainer().getTransFlowClass(
				classType);
		if (null != c) {
			return c;
		}

		c = ClassesContainer.getClassesContainer().getTransStepClass(classType);
		if (null != c) {
			return c;
		}

		//获取选项（若选项中定义了名称的类路径）
		String className = (String) ETPConfigs.getETPConfigs()
				.getTransFlowClassNameMap().get(classType);
		if (className == null) {
			className = (String) ETPConfigs.getETPConfigs()
					.getTransStepClassNameMap().get(classType);
			if (className == null) {
				className = classType;
			}
			c = Class.forName(className);
			//将加载的类放入一个类的容器中，供下次使用
			ClassesContainer.getClassesContainer().addTransStepClass(classType,
					c);
		} else {
			c = Class.forName(className);
			ClassesContainer.getClassesContainer().addTransFlowClass(classType,
					c);
		}
	} catch (Exception e) {
		throw new ETPException(
				"TransactionXmlParser catched exception",
				"TransactionXmlParser.getClass(String)",
				"TransactionFlow [" + classType
						+ "] does not refer to any knowing class!"
						+ e.getMessage());
	}
	return c;
}

protected Document loadSelfDefTransFlowFile(String transFlowName)
		throws ETPException {
	// A name listed among self-defined flows uses the self-defined directory. Otherwise a name
	// listed among templates uses the template directory. If neither lists the name, fileName
	// stays null and the self-defined directory is used.
	Document doc = null;
	if (enableCache) {
		doc = (Document) selfDefDocuments.get(transFlowName);
		if (doc != null)
			return doc;
	}
	String fileName = ETPConfigs.getETPConfigs().getSelfDefTransFlowFileName(
			transFlowName);
	String rootPath = null;
	if (fileName == null) {
		fileName = ETPConfigs.getETPConfigs().getTransFlowTemplateFileName(transFlowName);
		if (fileName != null) {
			rootPath = ETPConfigs.getETPConfigs().getTransTemplateFilesPath();
		}
	}
	if (rootPath == null) {
		rootPath = ETPConfigs.getETPConfigs().getSelfDefTransFlowFilesPath();
	}
	String fileSeparator = System.getProperty("file.separator");
	// rootPath gets a leading separator if it lacks one, because it is joined directly to the
	// config path. Example: config path /cfg, rootPath trans and file pay.xml give
	// /cfg/trans/pay.xml with '/' as separator.
	if (rootPath.startsWith(fileSeparator) == false) {
		rootPath = fileSeparator + rootPath;
	}
	String fullPath = ETPConfigs.getETPConfigs().getConfigPath() + rootPath
			+ fileSeparator + fileName;

	doc = loadXMLFile(fullPath);

	
	if (doc == null)
		throw new ETPException(
				"TransactionFlowXmlParser.readObject(String): ETPObject's name of  '"
						+ transFlowName
						+ "' Not defined in rulefile "
						+ xmlFileName
						+ "! or selfDefined file !");
	// Stored even when enableCache is off, because getNodeById reads selfDefDocuments to resolve
	// ids. A later call with caching on returns this document without reading the file again.
	selfDefDocuments.put(transFlowName, doc);

	return doc;
}

protected HashMap<String, Document> getSelfDefTransFlowDocs() {
	// Returns the live map, not a copy, so callers see and share this parser's loaded documents.
	return selfDefDocuments;
}

public Node getNodeById(String id) throws ETPException {
	// An id containing a dash is split at its first dash: 'pay-step1' searches the document loaded
	// for flow 'pay' for node 'step1'. That document is only present once readETPObject or
	// loadSelfDefTransFlowFile has loaded it.
	int idx = id.indexOf("-");
	if (idx != -1) {
		String transFlowName = id.substring(0, idx);
		Document doc = (Document) selfDefDocuments.get(transFlowName);
		return getNodeById(getRootNode(doc), id.substring(idx + 1));
	}

	Node node = super.getNodeById(id);
	// Without a dash, the main rule document is searched first. If it has no match, the
	// self-defined document stored under the id itself is searched for that id. The no-dash path
	// therefore either returns a node or throws ETPObjectNotFoundException.
	if (node == null) {
		for (int i = 0; i < selfDefDocuments.size(); i++) {
			Document doc = (Document) selfDefDocuments.get(id);
			Node temp = getNodeById(getRootNode(doc), id);
			if (temp != null)
				return temp;
		}

	} else
		return node;
	throw new ETPObjectNotFoundException(
			"TransactionFlowXmlParser.readObject(String): ETPObject's name of  '"
					+ id + "' Not defined in rulefile " + xmlFileName
					+ "! or selfDefined file !");
}

protected void handlerChildElementNode(ETPObject parent, Node childNode) throws ETPException{
		
	String childName = childNode.getNodeName();
	//业务逻辑类型的定义其中定义了输入格式和输出格式的引用
	if ("refFormat".equals(childName) ) {
		//在格式定义文件中必须有ID相同的格式的定义
		String formatElementName = super.getAttributeValue(childNode,
				"refId");
		//因为在业务定义时是根据不同的应用和渠道来定义别名的，所以在定义格式定义时要赋及其的值，这样到运行时方能从别名映射表中得到正确的解释
		String formatAlias = super.getAttributeValue(childNode, "alias");
		
		// The format is looked up first under the flow-scoped name 'parentName-refId', e.g.
		// 'pay-input' for refId input under flow pay, and then under refId alone. If neither
		// exists, ETPObjectNotFoundException is thrown.
		FormatElement formatElement = ETPObjectFactory.getETPObjectFactory()
		.getFormatElement(parent.getName()+"-"+formatElementName);
		if(formatElement== null){
			formatElement = ETPObjectFactory.getETPObjectFactory()
				.getFormatElement(formatElementName);
		}
		if (formatElement == null) {
			throw new ETPObjectNotFoundException(
				"TransactionFlowXmlParser.handlerChildElementNode(): FormatElement with the name of  '"
					+ formatElementName
					+ "' Not defined in rulefile "
					+ xmlFileName
					+ "! or format.xml file !");
		}
		formatElement.setAlias(formatAlias);
		//将格式定义加入到容器中
		parent.addElement(formatElement);
	} else {
		//非输入输出的定义则调用父类的方法
		super.handlerChildElementNode(parent, childNode);
	}
}

protected ETPObject createETPObject(Node node) throws ETPException {
	try {
		ETPObject obj = null;
		//定义交易流程类一般都有class属性，在生成该类后将根据该属性来读取对应的类
		String classType = null;
		// The class name comes from the class attribute if present. Otherwise it is the element
		// name, except that a transStep element uses its id attribute. getClass is dispatched to
		// the runtime subclass, so a StateMachineXmlParser resolves through its own maps.
		classType = getAttributeValue(node, "class");
		if (classType == null) {
			classType = node.getNodeName();
			//定义交易过程步骤需先根据步骤的ID得到类别，再根据得到的类别得到对应的类
			if ("transStep".equals(classType)) {
				classType = super.getAttributeValue(node, "id");
			}
		}
		Class cl = getClass(classType);
		
		try {
			// Any Throwable from instantiation, errors included, becomes an ETPException.
			// Class.newInstance needs an accessible no-argument constructor.
			obj = (ETPObject) cl.newInstance();
		} catch (Throwable te) {
			throw new ETPException(
					"Failed to instance class " + classType.toString() + "!",
					"ETPXmlParser:createETPObject(Node)",
					te.getMessage());
		}
		//初始化对象（解析各属性和默认值）
		obj.instantiatedObject(node);
		//解析其余部分（传输栈、格式、步骤和动作等）
		createChildren(obj, node);

		return obj;
	} catch (ETPException e) {
		// Nested failures, including the wrapped instantiation error above, are rewrapped with the
		// node's element name.
		throw new ETPException("Failed to create the object "
				+ node.getNodeName() + " exception: ",
				"ETPXmlParser:createETPObject(Node)", e.getMessage());
	}
}

/**
 * Loads extended files for each parser in a fixed order: data, context, service, type, format. An
 * exception from one parser stops the ones after it.
 */
public void loadExtendedFiles() throws Exception {
	loadExtendedFile(ETPObjectFactory.getETPObjectFactory().getDataXmlParser());
	loadExtendedFile(ETPObjectFactory.getETPObjectFactory().getContextXmlParser());
	loadExtendedFile(ETPObjectFactory.getETPObjectFactory().getServiceXmlParser());
	loadExtendedFile(ETPObjectFactory.getETPObjectFactory().getTypeXmlParser());
	loadExtendedFile(ETPObjectFactory.getETPObjectFactory().getFormatXmlParser());
}

private void loadExtendedFile(ETPXmlParser etpXmlParser) throws Exception {
	// The extendedFiles node is looked up through the target parser's own getNodeById, so that
	// parser's documents decide the list. A null result means there is no extension list.
	Node node = etpXmlParser.getNodeById("extendedFiles");
	if (node == null) {
		return;
	}

	NodeList list = node.getChildNodes();
	if (list == null || list.getLength() <= 0) {
		return;
	}

	for (int i = 0; i < list.getLength(); i++) {
		Node subNode = list.item(i);
		// Non-element children, such as whitespace text between tags, are skipped. Each element
		// names a file in its value attribute, which ETPConfigs turns into a full path.
		if (Node.ELEMENT_NODE != subNode.getNodeType()) {
			continue;
		}

		String extendedFileName = getAttributeValue(subNode, "value");

		Document document = loadXMLFile(ETPConfigs.getETPConfigs()
						.getFileFullPath(extendedFileName));

		// A file that loads to null is skipped. Each loaded document goes to the parser that
		// listed it, not to this one.
		if (document != null) {
			etpXmlParser.addExtendedDocument(document);
		}
	}

}
}
