/*
 * Base for the XML parsers that turn elements of a configuration document into ETPObject trees. A
 * main document is loaded once, and extra documents can be added later. readETPObject finds an
 * element by its id attribute, checking flow and state machine parsers first for prefixed ids and
 * then the main and extended documents, and passes it to createETPObject. That method resolves a
 * class through the subclass's getClass, instantiates it, lets the object read its own node, and
 * recurses through createChildren and handlerChildElementNode, which subclasses override to
 * resolve references. With caching enabled, built objects are kept by id and returned on later
 * reads.
 */
package com.welbera.cbif.etp.base.xml;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class ETPXmlParser {

	/**
	 * Searched before any extended document; while it is null, getNodeById finds nothing at all.
	 */
	private Document document;

	/**
	 * 额外的xml解析文档
	 */
	private ArrayList<Document> extendedDocuments;

	/**
	 * 文件名
	 */
	protected String xmlFileName = null;

	/**
	 * 缓存
	 */
	protected boolean enableCache = false;

	/**
	 * Created only by setEnableCache(true). Objects found through a flow or state machine parser
	 * are keyed by the full id; all others are keyed by the id with any prefix stripped.
	 */
	protected HashMap<String, ETPObject> etpObjectCache;

	/**
	 * 解析器类型
	 */
	protected String parserType;

	/**
	 * 交易流程对象
	 */
	protected TransactionFlowXmlParser transFlowXmlParser;

	/**
	 * 状态机对象
	 */
	protected StateMachineXmlParser stateMachineXmlParser;

	/**
	 * 事务
	 */
	public static final String PARSERTYPE_TRANSACTIONS = "Transactions";

	/**
	 * 状态机对象
	 */
	public static final String PARSERTYPE_STATEMACHINES = "StateMachines";

	/**
	 * 无参构造函数 ETPXmlParser
	 */
	public ETPXmlParser() {
	}

	/**
	 * 带参构造函数 ETPXmlParser
	 * 
	 * @param fileName
	 * @throws ETPException
	 */
	public ETPXmlParser(String fileName) throws ETPException {
		// The file is parsed during construction, so a bad file surfaces as an ETPException from
		// the constructor.
		Document document = loadXMLFile(fileName);
		setDocument(document);
	}

	public Document loadXMLFile(String fileName) throws ETPException {
		xmlFileName = fileName;
		String xml_source = null;

		if (fileName.indexOf(":") != -1) {
			if (fileName.indexOf(":") <= 2) {
				xml_source = "file:///" + fileName;
				URL aURL = null;
				try {
					aURL = new URL(xml_source);
				} catch (MalformedURLException e) {
					throw new ETPException("The file of " + xml_source + " does not exist!", "ETPXmlParser.loadXMLFile(String fileName)", e.getMessage());
				}

				xml_source = aURL.toString();
			} else {
				xml_source = fileName;
			}
		} else {
			xml_source = fileName;
		}

		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setXIncludeAware(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			try {
				// Parse and I/O errors become ETPException carrying the file name; a factory that
				// rejects a feature is reported by the outer catch.
				doc = builder.parse(xml_source);
			} catch (SAXException e) {
				throw new ETPException("the file [" + fileName + "] have error:", "ETPXmlParser.loadXMLFile(String fileName)", e.getMessage());
			} catch (IOException e) {
				String msg = "Warning : The XML parser has not read correctly the XML file , check file " + fileName + ": ";
				throw new ETPException(msg, "ETPXmlParser.loadXMLFile(String fileName)", e.getMessage());
			}
		} catch (ParserConfigurationException e1) {
			throw new ETPException(e1.getLocalizedMessage(), "ETPXmlParser.loadXMLFile(String fileName)", e1.getMessage());
		}

		// This branch runs only if the builder returns no document; the monitor is told and null
		// is returned instead of an exception.
		if (doc == null) {
			String msg = "Error - check file: " + fileName;
			ETPConstance.sendMessageToMonitor(msg);
			return null;
		}
		return doc;
	}

	/**
	 * 得到 document getDocument()
	 * 
	 * @return Returns the document.
	 */
	public Document getDocument() {
		return document;
	}

	/**
	 * 文档对象 setDocument(org.w3c.dom.Document)
	 * 
	 * @param document 要设置的 document
	 */
	public void setDocument(Document document) {
		this.document = document;
	}

	/**
	 * 启用缓存 setEnableCache(boolean)
	 * 
	 * @param enableCache 要设置的 enable Cache
	 */
	public void setEnableCache(boolean enableCache) {
		this.enableCache = enableCache;
		if (this.enableCache) {
			// Enabling always creates a fresh map, so switching it on again drops every cached
			// object. Disabling keeps the old map, but readETPObject then stops using it.
			this.etpObjectCache = new HashMap<>();
		}
	}

	/**
	 * 获取classCache对象 getClassCache()
	 * 
	 * @return Returns the etpObjectCache.
	 */
	public HashMap<String, ETPObject> getClassCache() {
		return etpObjectCache;
	}

	/**
	 * 获取enable Cache isEnableCache()
	 * 
	 * @return Returns the enableCache.
	 */
	public boolean isEnableCache() {
		return enableCache;
	}

	/**
	 * 解析器类型 getParserType()
	 * 
	 * @return Returns the parserType.
	 */
	public String getParserType() {
		return parserType;
	}

	/**
	 * 文档解析器类型 setParserType(java.lang.String)
	 * 
	 * @param parserType 要设置的 parser Type
	 */
	public void setParserType(String parserType) {
		this.parserType = parserType;
	}

	/**
	 * 读取对象 readETPObject(java.lang.String)
	 * 
	 * @param name
	 * @return
	 * @throws ETPException
	 */
	public ETPObject readETPObject(String name) throws ETPException {
		// A name with "-" is a flow-relative id. For example, "pay-acct" tries the cache under
		// "pay-acct" and then, unless the flow or state machine parser defines "pay-acct", under
		// "acct". Next it asks those parsers for "pay-acct", and finally this document for "acct".
		String origName = name;
		try {
			// 交易组件定义的对象，引用在交易里面的引用分为形式：相对id，绝对id
			// 相对id：带-符号的id
			// 绝对id：为自己在xml定义里面的id
			int idx = name.indexOf("-");

			// 在缓存中查找
			if (enableCache) {
				// Cache hits return before the synchronized block, so they do not wait for a build
				// in progress on this parser.
				ETPObject obj = etpObjectCache.get(name);
				if (obj != null) {
					return obj;
				} else if (idx != -1 && (transFlowXmlParser == null || transFlowXmlParser.getNodeById(name) == null)
						&& (stateMachineXmlParser == null || stateMachineXmlParser.getNodeById(name) == null)) {// 如果查找不到，又是内部组件则需要查找父级id
					// Falls back to the bare id, so a prefixed reference can reuse an object
					// cached under its plain id, unless a flow or state machine parser defines
					// the prefixed name itself.
					obj = etpObjectCache.get(name.substring(idx + 1));
					if (obj != null) {
						return obj;
					}
				}
			}

			// Node search, object creation and caching run under this parser's lock, so objects on
			// one parser are built one at a time.
			synchronized (this) {
				Node node = null;
				if (idx != -1) {
					if (transFlowXmlParser != null) {
						node = transFlowXmlParser.getNodeById(name);
					}

					if (node == null && stateMachineXmlParser != null) {
						node = stateMachineXmlParser.getNodeById(name);
					}
				}

				if (node == null) {
					if (idx != -1) {
						// name is reassigned here, so the not-found message and the cache key use
						// the stripped id, while origName keeps the id as requested.
						name = name.substring(idx + 1);
					}
					node = getNodeById(name);
				}

				if (node == null) {
					throw new ETPException("ETPXmlParser catched exception", "ETPXmlParser.readETPObject(String)", "Object " + name + " Not defined in XMLfile " + xmlFileName + "! or self defined file !");
				}

				ETPObject obj = createETPObject(node);
				obj.setOrigName(origName);

				// 缓存对象
				if (enableCache) {
					etpObjectCache.put(name, obj);
				}
				return obj;
			}
		} catch (ETPException e) {
			// An ETPException passes through unchanged; anything else, such as a
			// NullPointerException for a null name, is wrapped.
			throw e;
		} catch (Exception e) {
			throw new ETPException("ETPXmlParser catched exception", "ETPXmlParser.readETPObject(String)", e.getMessage());
		}
	}

	/**
	 * 得到document的根元素结点
	 * 
	 * @param document
	 * @return
	 */
	protected Node getRootNode(Document document) {
		if (document == null) {
			return null;
		}

		NodeList children = document.getChildNodes();
		int childrenSize = children.getLength();
		// Returns the first element child of the document, passing over comments, processing
		// instructions and the doctype.
		for (int i = 0; i < childrenSize; i++) {
			Node child = children.item(i);
			switch (child.getNodeType()) {
			case Node.ELEMENT_NODE:
				return child;
			default:
				break;
			}
		}
		return null;
	}

	/**
	 * 递归遍历子结点，查找id对应的结点
	 * 
	 * @param parent
	 * @param id
	 * @return
	 */
	protected Node getNodeById(Node parent, String id) {
		// A null, empty or whitespace-only id, or a null parent, returns null at once, so such ids
		// never match.
		if (id == null || "".equals(id.trim()) || parent == null) {
			return null;
		}

		NodeList children = parent.getChildNodes();
		int childrenSize = children.getLength();
		for (int i = 0; i < childrenSize; i++) {
			Node child = children.item(i);
			if (child == null) {
				continue;
			}
			// Depth-first in document order: an element's own id is checked before its
			// descendants, and the first match wins, so a duplicate id resolves to the earliest
			// element.
			switch (child.getNodeType()) {
			case Node.ELEMENT_NODE:
				try {
					Node tempNode = child.getAttributes().getNamedItem("id");
					if (tempNode != null && id.equals(tempNode.getNodeValue())) {
						return child;
					}

					Node tempChildNode = getNodeById(child, id);
					if (tempChildNode != null) {
						return tempChildNode;
					}
				} catch (Exception e) {
					// 忽略异常，继续查找下一个结点
				}
			default:
				break;
			}// switch
		}
		return null;
	}

	/**
	 * 根据id 查找对应结点
	 * 
	 * @param id
	 * @return
	 * @throws ETPException
	 */
	public Node getNodeById(String id) throws ETPException {
		Document document = getDocument();
		if (document == null) {
			return null;
		}

		// Extended documents are tried only after the main one misses, in the order they were
		// added.
		Node temp = getNodeByIdInDocument(document, id);
		if (temp == null) {
			temp = getNodeByIdInExtendedDocument(id);
		}
		return temp;
	}

	/**
	 * 从额外的解析文档中获取id
	 * 
	 * @param id
	 * @return
	 */
	private Node getNodeByIdInExtendedDocument(String id) {
		if (this.extendedDocuments == null) {
			return null;
		}

		Node temp = null;
		for (int i = 0; i < extendedDocuments.size(); i++) {
			temp = getNodeByIdInDocument(extendedDocuments.get(i), id);
			if (temp != null) {
				break;
			}
		}
		return temp;
	}

	/**
	 * @param document
	 * @param id
	 * @return
	 */
	private Node getNodeByIdInDocument(Document document, String id) {
		// 得到根结点
		Node rootNode = getRootNode(document);
		// 遍历文档
		Node temp = getNodeById(rootNode, id);
		return temp;
	}

	/**
	 * 创建对象 createETPObject(org.w3c.dom.Node)
	 * 
	 * @param node
	 * @return
	 * @throws ETPException
	 */
	protected ETPObject createETPObject(Node node) throws ETPException {
		try {
			ETPObject obj = null;
			String classType = null;
			// 找到class属性
			classType = getAttributeValue(node, "class");
			if (classType == null) {
				classType = node.getNodeName();
			}

			// 通过classType 获取class对象实例
			Class cl = getClass(classType);

			// 创建对象
			try {
				// The class needs an accessible no-argument constructor; any Throwable here,
				// errors included, is reported as an instantiation failure.
				obj = (ETPObject) cl.newInstance();
			} catch (java.lang.Throwable te) {
				throw new ETPException("Failed to instance class " + classType.toString() + "!", "ETPXmlParser:createETPObject(Node)", te.getMessage());
			}

			// The object reads its own node before its children are built and added to it.
			obj.instantiatedObject(node);
			createChildren(obj, node);
			return obj;
		} catch (ETPException e) {
			// Child objects are created inside this try, so a failure deep in the tree is wrapped
			// once more at every level on the way up.
			throw new ETPException("Failed to create the object " + node.getNodeName() + " exception: ", "ETPXmlParser:createETPObject(Node)", e.getMessage());
		}
	}

	/**
	 * 获取结点的属性值
	 * 
	 * @param node
	 * @param attrName
	 * @return
	 */
	protected String getAttributeValue(Node node, String attrName) {
		// Nodes without an attribute map, such as CDATA sections, give null.
		NamedNodeMap map = node.getAttributes();
		if (map == null) {
			return null;
		}

		Node temp;
		temp = map.getNamedItem(attrName);
		if (temp == null) {
			return null;
		}
		return temp.getNodeValue();
	}

	/**
	 * 创建子对象 createChildren(com.welbera.cbif.etp.base.ETPObject,
	 * org.w3c.dom.Node)
	 * 
	 * @param parent
	 * @param node
	 * @throws ETPException
	 */
	protected void createChildren(ETPObject parent, Node node) throws ETPException {
		// A null parent means child elements are neither built nor added.
		if (parent == null || node.getChildNodes() == null) {
			return;
		}

		NodeList children = node.getChildNodes();
		int childrenSize = children.getLength();
		for (int i = 0; i < childrenSize; i++) {
			Node child = children.item(i);
			if (child == null) {
				continue;
			}
			// Only element and CDATA children are handled; text, comments and other node types
			// between elements are ignored.
			switch (child.getNodeType()) {
			case Node.ELEMENT_NODE:
				handlerChildElementNode(parent, child);
				break;
			case Node.CDATA_SECTION_NODE:
				handlerChildElementNode(parent, child);
				break;
			default:
				break;
			}// switch
		}
	}

	/**
	 * 处理子组件元素的父子关系 handlerChildElementNode(com.welbera.cbif.etp.base.ETPObject,
	 * org.w3c.dom.Node)
	 * 
	 * @param parent
	 * @param childNode
	 * @throws ETPException
	 */
	protected void handlerChildElementNode(ETPObject parent, Node childNode) throws ETPException {
		if (Node.CDATA_SECTION_NODE == childNode.getNodeType()) {
			handlerChildElementNodeForCData(parent, childNode);
		} else {
			ETPObject childObject = createETPObject(childNode);
			if (childObject != null) {
				parent.addElement(childObject);
			}
		}
	}

	/**
	 * 处理子组件元素为CDATA段的父子关系
	 * handlerChildElementNodeForCData(com.welbera.cbif.etp.base.ETPObject,
	 * org.w3c.dom.Node)
	 * 
	 * @param parent
	 * @param childNode
	 */
	protected void handlerChildElementNodeForCData(ETPObject parent, Node childNode) {
		String nodeValue = childNode.getNodeValue();
		// Blank CDATA is dropped; otherwise the raw text becomes a DataElement, and a failure to
		// add it is ignored.
		if (nodeValue == null || "".equals(nodeValue.trim())) {
			return;
		}

		try {
			parent.addElement(new DataElement(nodeValue));
		} catch (ETPException e) {
			// 忽略添加失败
		}
	}

	/**
	 * 设置交易流解析对象 setTransFlowXmlParser(com.welbera.cbif.etp.base.xml.
	 * TransactionFlowXmlParser)
	 * 
	 * @param transFlowXmlParser
	 */
	public void setTransFlowXmlParser(TransactionFlowXmlParser transFlowXmlParser) {
		this.transFlowXmlParser = transFlowXmlParser;
	}

	/**
	 * 设置状态机文档解析对象 setStateMachinewXmlParser(com.welbera.cbif.etp.base.xml.
	 * StateMachineXmlParser)
	 * 
	 * @param stateMachineXmlParser
	 */
	public void setStateMachinewXmlParser(StateMachineXmlParser stateMachineXmlParser) {
		this.stateMachineXmlParser = stateMachineXmlParser;
	}

	/**
	 * 得到结点的根结点 getRootNodeInTransFlow(org.w3c.dom.Node)
	 * 
	 * @param node
	 * @return
	 */
	private Node getRootNodeInTransFlow(Node node) {
		Document doc = node.getOwnerDocument();
		if (doc == null) {
			return null;
		}

		// 得到根结点
		Node rootNode = getRootNode(doc);
		if (rootNode == null) {
			return null;
		}
		// 非交易流程丢弃
		if ("SelfDefTransFlow".equalsIgnoreCase(rootNode.getNodeName())) {
			return rootNode;
		} else if ("SelfDefStateMachine".equalsIgnoreCase(rootNode.getNodeName())) {
			return rootNode;
		} else {
			return null;
		}
	}

	/**
	 * 根据匹配规则去查找id
	 * 
	 * @param node
	 * @return
	 */
	public String getTransFlowName4Node(Node node) {
		// For example, a root whose child element has id "pay" and transFlowContext "ctx1" yields
		// "pay". The first top-level element with a non-blank context attribute decides the
		// result; if it has no id, null is returned without looking at later siblings.
		Node rootNode = getRootNodeInTransFlow(node);
		if (rootNode == null) {
			return null;
		}

		NodeList children = rootNode.getChildNodes();
		int childrenSize = children.getLength();
		for (int i = 0; i < childrenSize; i++) {
			Node child = children.item(i);
			switch (child.getNodeType()) {
			case Node.ELEMENT_NODE:
				if (child == null) {
					return null;
				}
				String attrCtx = getAttributeValue(child, "transFlowContext");
				if (attrCtx == null || "".equals(attrCtx)) {
					attrCtx = getAttributeValue(child, "stateMachineContext");
				}

				if (attrCtx != null && !"".equals(attrCtx.trim())) {
					String transFlowName = getAttributeValue(child, "id");
					if (transFlowName != null && !"".equals(transFlowName.trim())) {
						return transFlowName;
					} else {
						return null;
					}
				}
				break;
			default:
				break;
			}// switch
		}// for()

		return null;
	}

	/**
	 * 获取类 getClass(java.lang.String)
	 * 
	 * @param type
	 * @return
	 * @throws ETPException
	 */
	protected abstract Class getClass(String type) throws ETPException;

	/**
	 * 加载备用配置文件 loadExtendedFiles()
	 * 
	 * @throws Exception
	 */
	public void loadExtendedFiles() throws Exception {

	}

	/**
	 * 添加额外的文档链接
	 * 
	 * @param document
	 */
	public void addExtendedDocument(Document document) {
		// The list is created on the first add; until then getExtendedDocuments returns null.
		if (this.extendedDocuments == null) {
			this.extendedDocuments = new ArrayList<Document>();
		}

		this.extendedDocuments.add(document);
	}

	/**
	 * 获取额外的文档链接
	 * 
	 * @return
	 */
	public ArrayList<Document> getExtendedDocuments() {
		// Returns the list held in the field, so changes made to it change which documents
		// getNodeById searches.
		return this.extendedDocuments;
	}
}
