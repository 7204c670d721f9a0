/*
 * Static helpers that read XML files and find nodes through DataXmlParser's own logic, set
 * attributes on a node and write a document back to a file. Each lookup builds a fresh Parser, so
 * no parser state is shared between calls, and findNodeFromXmlFile parses the whole file again on
 * every call.
 */
package com.welbera.cbif.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.xml.DataXmlParser;

/**
 * XML文件工具类：读取、查找、修改和回写配置文件。读取与查找沿用ETPXmlParser的逻辑。
 */
public class XMLHelper {

	private XMLHelper() {
	}

	/** 借用解析器中读取文件、查找结点的方法 */
	private static class Parser extends DataXmlParser {
		Node root(Document document) {
			return getRootNode(document);
		}

		Node byId(Node parent, String id) {
			return getNodeById(parent, id);
		}
	}

	public static Document loadXMLFile(String fileName) throws ETPException {
		return new Parser().loadXMLFile(fileName);
	}

	public static Node getRootNode(Document document) {
		return new Parser().root(document);
	}

	public static Node getNodeById(Node parent, String id) {
		return new Parser().byId(parent, id);
	}

	/**
	 * 文件中是否有该id的结点
	 */
	public static boolean findNodeFromXmlFile(String id, String fileName) throws ETPException {
		Document document = loadXMLFile(fileName);
		return getNodeById(getRootNode(document), id) != null;
	}

	/**
	 * 把各项设为结点的属性
	 */
	public static void updateNode(Node node, HashMap<String, String> params) {
		// Each entry overwrites an attribute of the same name; node must be an Element or the cast
		// throws ClassCastException.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			((Element) node).setAttribute(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * 把文档写回文件，保留文档的编码
	 */
	public static void UpdateNode2XmlFile(Document document, String fileName) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// getXmlEncoding is null when the parsed file declared no encoding, and UTF-8 is written
		// then; the target file is overwritten.
		String encoding = document.getXmlEncoding();
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding == null ? "UTF-8" : encoding);
		transformer.transform(new DOMSource(document), new StreamResult(new File(fileName)));
	}
}
