/*
 * Holds the settings for one stored-procedure call run by a JDBC service. instantiatedObject reads
 * the dbResource, procedureName, sourceICollName and returnType attributes from a DOM node.
 * addElement takes child objects and files them into parameter name lists, result set definitions,
 * an error code map and the call text. getChildElementStr and getExtenedAttributeStr write that
 * state back out as XML text. They share the inherited tabCount field for indentation, which
 * getStr and the error table block raise and lower around each nested kColl.
 */
package com.welbera.cbif.etp.services.jdbc;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.base.Service;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import oracle.jdbc.OracleTypes;

import org.w3c.dom.Node;

public class JDBCProcedureDefine extends Service {
	private static final long serialVersionUID = 1L;
	/**
	 * Matched case-insensitively by convertSQLType, so "CURSOR" and "Cursor" both select the
	 * cursor type.
	 */
	public static final String SQLType_Cursor = "cursor";
	private String dbResourceName = null;
	private String sourceICollName = null;
	private String errorMsgField = null;
	private String procedureName = null;
	/**
	 * Taken from the trimmed name of a plain DataElement child and written back inside a CDATA
	 * section.
	 */
	private String proCallStr = null;
	private String returnType = null;
	/**
	 * The parameter and result set lists start as null and are created on the first add, so their
	 * getters return null when no such child was configured.
	 */
	private ArrayList<String> inputList, outputList;
	private ArrayList<String> inoutputList;
	private ArrayList<ResultSetDefine> resultSetList;
	/**
	 * Unlike the lists, this map starts out empty, so getChildElementStr also checks its size
	 * before writing the error table.
	 */
	private HashMap<String, String> errorCodeMsgMap = new HashMap<String, String>();
	
	private static final String tagNameSelf = "JDBCProcedureDefine";
	public JDBCProcedureDefine() {
		super();
		this.setTagName(tagNameSelf);
	}
	
	public JDBCProcedureDefine(String name) {
		this();
		this.name = name;
		this.setTagName(tagNameSelf);
	}

	/**
	 * KeyedCollection children are routed by their name ("input", "inoutput", "output",
	 * "errorMsgTable"), and other names are dropped silently. Each member is cast to DataElement,
	 * so any other member type throws ClassCastException.
	 */
	public void addElement(ETPObject _tmpObject) throws ETPException {
		if (KeyedCollection.class.isInstance(_tmpObject)) {
			KeyedCollection tmpColl = (KeyedCollection) _tmpObject;
			String tmpName = tmpColl.getName();
			int size = tmpColl.size();
			DataElement tmpElement = null;
			if ("input".equals(tmpName)) {
				for (int i = 0; i < size; i++) {
					tmpElement = (DataElement) tmpColl.getElementAt(i);
					this.addInputList(getVariableName(tmpElement));
				}
			} else if ("inoutput".equals(tmpName)) {
				for (int i = 0; i < size; i++) {
					tmpElement = (DataElement) tmpColl.getElementAt(i);
					this.addInOutputList(getVariableName(tmpElement));
				}
			} else if ("output".equals(tmpName)) {
				for (int i = 0; i < size; i++) {
					tmpElement = (DataElement) tmpColl.getElementAt(i);
					this.addOutputList(getVariableName(tmpElement));
				}
			} else if ("errorMsgTable".equals(tmpName)) {
				for (int i = 0; i < size; i++) {
					tmpElement = (DataElement) tmpColl.getElementAt(i);
					String errorKey = tmpElement.getName().trim();
					// The value is cast to String and trimmed, so an error entry with no value
					// throws NullPointerException here.
					String errorValue = ((String) tmpElement.getValue()).trim();
					// The errorMsgField param is read again on every pass, and each pass sets the
					// same value. An empty errorMsgTable collection leaves the field unchanged.
					String errorMsgField = (String) tmpColl.getParams().get("errorMsgField");
					this.addErrorCodeMsgMap(errorKey, errorValue);
					this.setErrorMsgField(errorMsgField);
				}
			}
		} else if(ResultSetDefine.class.isInstance(_tmpObject)) {
			ResultSetDefine tmpResultSetDefine = (ResultSetDefine)_tmpObject;
			this.addResultSetList(tmpResultSetDefine);
		} else if(DataElement.class.isInstance(_tmpObject)) {
			// A later bare DataElement replaces the call text set by an earlier one.
			this.setProCallStr(_tmpObject.getName().trim());
		}
	}

	/**
	 * Prefers the element's value over its name. For example, value " acctNo " gives "acctNo",
	 * while a null or "" value with name "custId" gives "custId".
	 */
	private String getVariableName(DataElement element) {
		Object value = element.getValue();
		if (value != null && !"".equals(value)) {
			return value.toString().trim();
		} else {
			return ((DataElement) element).getName().trim();

		}
	}

	public ETPObject instantiatedObject(Node cfg) throws ETPException {
		// The superclass reads the node first; only procedureName is then required, and the other
		// attributes may stay null.
		super.instantiatedObject(cfg);
		dbResourceName = this.getNodeAttributeValue(cfg, "dbResource");
		procedureName = this.getNodeAttributeValue(cfg, "procedureName");
		if (StringUtil.isNullorEmpty(procedureName))
			throw new ETPException("the mandatory param is null",
					("JDBCProcedureDefine[" + getName() + "].instantiatedObject(Node node)"),
					"the param[" + "procedureName" + "] is mandatory, please define it!");
		sourceICollName = this.getNodeAttributeValue(cfg, "sourceICollName");
		this.setReturnType(this.getNodeAttributeValue(cfg, "returnType"));
		return this;
	}

	/**
	 * Any text other than "cursor" in any case, including null, maps to Types.VARCHAR.
	 */
	public int convertSQLType(String sqlType) {
		if (SQLType_Cursor.equalsIgnoreCase(sqlType))
			return OracleTypes.CURSOR;
		else
			return Types.VARCHAR;
	}

	public void close() throws ETPException {
	}

	/**
	 * Output order is fixed: call text, then input, inoutput and output kColls, then result sets,
	 * then the error table. Each part is indented by the current tabCount.
	 */
	public String getChildElementStr() {
		StringBuffer tmpStr = new StringBuffer("");
		if(!StringUtil.isNullorEmpty(proCallStr)){
			for (int i = 0; i < tabCount; i++)
				tmpStr.append("\t");
			tmpStr.append("<![CDATA[");
			tmpStr.append(getProCallStr());
			tmpStr.append("]]>\n");
		}
		tmpStr.append(getStr(inputList, "input"));
		tmpStr.append(getStr(inoutputList, "inoutput"));
		tmpStr.append(getStr(outputList, "output"));
		if (this.getResultSetList() != null) {
			for (int i = 0; i < this.getResultSetList().size(); i++){
				// Each result set renders itself at the current depth, so its own indentation
				// depends on tabCount not being changed at this point.
				tmpStr.append(resultSetList.get(i).toString(tabCount));
			}
		}
		if (this.getErrorCodeMsgMap() != null && this.getErrorCodeMsgMap().size() > 0) {
			int i;
			for (i = 0; i < tabCount; i++)
				tmpStr.append("\t");
			tmpStr.append("<kColl id=\"");
			tmpStr.append("errorMsgTable\"");
			if(!StringUtil.isNullorEmpty(this.getErrorMsgField())){
				tmpStr.append(" ");
				tmpStr.append("errorMsgField");
				tmpStr.append("=\"");
				tmpStr.append(this.getErrorMsgField());
				tmpStr.append("\"");
			}
			tmpStr.append(">\n");
			// Raised so the field lines sit one tab deeper than the kColl tag, and lowered again
			// before the closing tag is written.
			tabCount++;
			// HashMap iteration order is not fixed, so the field order can differ from the order
			// in the configuration.
			for (Iterator<String> iter = this.getErrorCodeMsgMap().keySet().iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				String value = this.getErrorCodeMsgMap().get(key);
				// A null key or value is written as an empty attribute instead of the text "null".
				if (key == null)
					key = "";
				if (value == null)
					value = "";
				for (i = 0; i < tabCount; i++)
					tmpStr.append("\t");
				tmpStr.append("<field id=\"");
				tmpStr.append(key);
				tmpStr.append("\" value=\"");
				tmpStr.append(value);
				tmpStr.append("\"/>\n");
			}

			tabCount--;
			for (i = 0; i < tabCount; i++)
				tmpStr.append("\t");
			tmpStr.append("</kColl>\n");
		}
		return tmpStr.toString();
	}

	/**
	 * Returns "" for a null or empty list. For ["a","b"] with tabCount 1 it yields a kColl line at
	 * one tab, two field lines at two tabs and the closing tag at one tab.
	 */
	private String getStr(ArrayList<String> paramList, String name) {
		StringBuffer tmpStr = new StringBuffer("");
		if (paramList != null && paramList.size() > 0) {
			int i;
			for (i = 0; i < tabCount; i++)
				tmpStr.append("\t");
			tmpStr.append("<kColl id=\"");
			tmpStr.append(name);
			tmpStr.append("\">\n");
			// tabCount is shared instance state, so the increment must be matched by the decrement
			// below or every later part is indented too deeply.
			tabCount++;
			for (i = 0; i < paramList.size(); i++) {
				for (int j = 0; j < tabCount; j++)
					tmpStr.append("\t");
				tmpStr.append("<field id=\"");
				tmpStr.append((String) paramList.get(i));
				tmpStr.append("\"/>\n");
			}

			tabCount--;
			for (i = 0; i < tabCount; i++)
				tmpStr.append("\t");
			tmpStr.append("</kColl>\n");
		}
		return tmpStr.toString();
	}

	/**
	 * Writes the four attributes in the same order that instantiatedObject reads them.
	 */
	public String getExtenedAttributeStr() {
		StringBuffer tmpStr = new StringBuffer("");
		tmpStr.append(GeneralUtil.getAttrStr("dbResource", this.dbResourceName));
		tmpStr.append(GeneralUtil.getAttrStr("procedureName", this.procedureName));
		tmpStr.append(GeneralUtil.getAttrStr("sourceICollName",
				sourceICollName));
		tmpStr.append(GeneralUtil.getAttrStr("returnType", this.returnType));
		return tmpStr.toString();
	}

	/**
	 * Duplicates are kept, so a name listed twice is written out twice.
	 */
	public void addInputList(String _inputValue) {
		if (this.inputList == null)
			this.inputList = new ArrayList<String>();
		this.inputList.add(_inputValue);
	}

	public void addInOutputList(String _inoutputValue) {
		if (this.inoutputList == null)
			this.inoutputList = new ArrayList<String>();
		this.inoutputList.add(_inoutputValue);
	}

	public void addOutputList(String _outputValue) {
		if (this.outputList == null)
			this.outputList = new ArrayList<String>();
		this.outputList.add(_outputValue);
	}

	public void addResultSetList(ResultSetDefine resultSetDefine) {
		if (this.resultSetList == null){
			this.resultSetList = new ArrayList<ResultSetDefine>();
		}
		this.resultSetList.add(resultSetDefine);
	}
	/**
	 * Recreates the map if a setter cleared it. A repeated error code replaces the earlier
	 * message.
	 */
	public void addErrorCodeMsgMap(String _errorKey, String _errorValue) {
		if (this.errorCodeMsgMap == null)
			this.errorCodeMsgMap = new HashMap<String, String>();
		this.errorCodeMsgMap.put(_errorKey, _errorValue);
	}

	public ArrayList<String> getInputList() {
		return inputList;
	}

	public void setInputList(ArrayList<String> inputList) {
		this.inputList = inputList;
	}

	public ArrayList<String> getOutputList() {
		return outputList;
	}

	public void setOutputList(ArrayList<String> outputList) {
		this.outputList = outputList;
	}

	public ArrayList<ResultSetDefine> getResultSetList() {
		return resultSetList;
	}

	public void setResultSetList(ArrayList<ResultSetDefine> resultSetList) {
		this.resultSetList = resultSetList;
	}

	public HashMap<String, String> getErrorCodeMsgMap() {
		return errorCodeMsgMap;
	}

	public void setErrorCodeMsgMap(HashMap<String, String> errorCodeMsgMap) {
		this.errorCodeMsgMap = errorCodeMsgMap;
	}

	public String getProcedureName() {
		return procedureName;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

	public String getSourceICollName() {
		return sourceICollName;
	}

	public void setSourceICollName(String sourceICollName) {
		this.sourceICollName = sourceICollName;
	}

	public String getErrorMsgField() {
		return errorMsgField;
	}

	public void setErrorMsgField(String errorMsgField) {
		this.errorMsgField = errorMsgField;
	}
	public ArrayList<String> getInoutputList() {
		return inoutputList;
	}
	public void setInoutputList(ArrayList<String> inoutputList) {
		this.inoutputList = inoutputList;
	}
	public String getDbResourceName() {
		return dbResourceName;
	}
	public void setDbResourceName(String dbResourceName) {
		this.dbResourceName = dbResourceName;
	}

	public String getProCallStr() {
		return proCallStr;
	}

	public void setProCallStr(String proCallStr) {
		this.proCallStr = proCallStr;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

}
