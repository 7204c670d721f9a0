/*
 * Base for formats that convert one field and may chain a referenced FieldFormat as a nested
 * child. Configuration resolves that child by name and reads the isReverse flag. format and
 * unformat then combine this element's abstract formatDataElement and unFormatDataElement with the
 * child's. With isReverse false, the child formats first and unformats last. With the default
 * true, the child runs the opposite operation instead, so the two directions stay mirror images.
 */
package com.welbera.cbif.etp.formats;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.util.StringUtil;

import org.w3c.dom.Node;

/**
 * <h1>FieldFormat base class</h1>
 *
 * 字段解析的基类
 * 定义通过一个字段来解析的基本方法
 */
public abstract class FieldFormat extends FormatElement {

	private static final long serialVersionUID = 1L;

	/**
	 * 是否是反解析，FieldFormat根据其的各种属性可以组成一个嵌套结构
	 * 此时需要定义组成结构的预览格式（反解析）还是最终格式（正向解析）
	 * 默认为反解析
	 */
	private boolean isReverse = true;
	
	public FieldFormat(){
		
	}
	
	public FieldFormat(String name) throws ETPException{
		super(name);
	}

	public ETPObject instantiatedObject(Node node) throws ETPException{
		super.instantiatedObject(node);
		// refFormat names another registered format that becomes the child. It must be a
		// FieldFormat because handleChildFormat and handleChildunFormat cast child to that type.
		if (!StringUtil.isNullorEmpty(refFormatName)){
			FormatElement refFmt = ETPObjectFactory.getETPObjectFactory().getFormatElement(refFormatName);
			if (!FieldFormat.class.isInstance(refFmt)){
				throw new ETPException("Refered FormatElement must be type of FieldFormat",
										"FieldFormat.instantiatedObject(node)",
										"The attribute refFormat [" + refFormatName + "]" + 
										" of the formatElement [" + getFullName(this) +"] is NOT be the type" +
										" of FieldFormat.");
			}
			child = refFmt;
		}
		
		// Only the text false, in any letter case, turns reverse mode off; a missing or other
		// value keeps the default true. The key is removed from params once it has been read.
		if("false".equalsIgnoreCase((String)params.get("isReverse"))){
			this.isReverse = false;
		}
		params.remove("isReverse");
		return this;
	}

	public String format(DataElement dataElement, StringBuffer content) throws ETPException {
		// The child, if any, transforms the data first, and this format then formats whatever
		// element handleChildFormat returns.
		DataElement tmpDataElement = handleChildFormat(dataElement, content);
		return formatDataElement(tmpDataElement, content);
	}
	
	/**
	 * 判断是否存在子格式，如果存在则进行相应的处理
	 * @param dataElement
	 * @param content
	 * @return
	 * @throws ETPException 
	 */
	protected DataElement handleChildFormat(DataElement dataElement, StringBuffer content) throws ETPException {
		if (child == null)
			return dataElement;
		FieldFormat childFmt = (FieldFormat) child;
		// In forward mode the child's formatted text becomes the value of a fresh DataElement, so
		// the caller's element stays unchanged and this format formats the child's output.
		if (!isReverse){
			DataElement tmpData = new DataElement();
			tmpData.setValue(childFmt.formatDataElement(dataElement, new StringBuffer("")));
			return tmpData;
		}
		else{
			// In reverse mode the child parses the current value back into the same element in
			// place, and that element is then formatted by this format.
			childFmt.unFormatDataElement(dataElement.getValue(), dataElement);
			return dataElement;
		}
	}

	/**
	 * 按本字段格式格式化数据
	 * @param dataElement
	 * @param content
	 * @return 格式化结果
	 */
	public abstract String formatDataElement(DataElement dataElement, StringBuffer content) throws ETPException;

	public DataElement unformat(Object dataSource, DataElement dataElement) throws ETPException{
		// Unformatting runs in the opposite order to format: this format parses first, then the
		// child post-processes the result stored in dataElement.
		unFormatDataElement(dataSource,dataElement);
		handleChildunFormat(dataSource,dataElement);
		return dataElement;
	}
	
	/**
	 * 判断是否存在子格式，如果存在则进行相应的处理
	 * @param dataSource
	 * @param dataElement
	 * @throws ETPException 
	 */
	protected void handleChildunFormat(Object dataSource,DataElement dataElement) throws ETPException {
		if (child == null)
			return;
		FieldFormat childFmt = (FieldFormat) child;
		// Forward mode undoes handleChildFormat by letting the child parse the value just
		// produced. Reverse mode lets the child format it and stores that text as the new value.
		if (!isReverse){
			childFmt.unFormatDataElement(dataElement.getValue(), dataElement);
			return;
		}
		else{
			String fmtResult = childFmt.formatDataElement(dataElement, new StringBuffer(""));
			dataElement.setValue(fmtResult);
			return;
		}
	}

	public abstract DataElement unFormatDataElement(Object dataSource, DataElement dataElement) throws ETPException;
	/**
	 * 获取扩展属性字符串信息
	 * @return
	 */
	public String getExtenedAttributeStr(){
		StringBuffer tmpStr = new StringBuffer("");
		tmpStr.append(super.getExtenedAttributeStr());
		
		// isReverse is written only when false, since true is what instantiatedObject assumes when
		// the attribute is absent.
		if (!this.isReverse){
			tmpStr.append(" ");
			tmpStr.append("isReverse");
			tmpStr.append("=\"");
			tmpStr.append(this.isReverse);
			tmpStr.append("\"");
		}
		return tmpStr.toString();
	}


	/**
	 * @return the isReverse
	 */
	public boolean isReverse() {
		return isReverse;
	}

	/**
	 * @param isReverse the isReverse to set
	 */
	public void setReverse(boolean isReverse) {
		this.isReverse = isReverse;
	}

}
