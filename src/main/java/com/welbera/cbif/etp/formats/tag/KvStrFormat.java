/*
 * Writes one string value as a tag prefix followed by the value, and reads it back by stripping
 * that prefix. When type is "amount", writing multiplies by 100 and zero-pads to fixLen digits,
 * and reading divides by 100 to two decimals; both conversions are reached by name through
 * reflection. preUndecoration gives the position where the tag starts, which lets KvKCollFormat
 * cut the text between tags.
 */
package com.welbera.cbif.etp.formats.tag;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.formats.StringFormat;
import com.welbera.cbif.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.w3c.dom.Node;

public class KvStrFormat extends StringFormat{
	
	private static final long serialVersionUID = 1L;
	
	private static final String tagNameSelf = "kvStrFmt";

	//再次处理类型的方法前缀
	private static final String FORMAT = "format";
	private static final String UNFORMAT = "unformat";
	
	//类型的可选项
	private static final String[] allTypes = {"amount"};
	
	private String tagName = "";
	/**
	 * -1 means no padding: formatAmount then puts no zeros into its pattern.
	 */
	private int fixLen = -1;
	//内容的类型：amount
	private String type = "";
	
	/* 前后缀的特殊字符，如[$]*/
	private String kChar = "";
	
	public KvStrFormat(){
		
		this.setTagName(tagNameSelf);
	}
	
	public KvStrFormat(String name) throws ETPException{
		
		super(name);		
		this.setTagName(tagNameSelf);
	}
	
	public ETPObject instantiatedObject(Node node) throws ETPException{
		super.instantiatedObject(node);
		
		String kChar = getNodeAttributeValue(node, "kChar");
		if(!StringUtil.isNullorEmpty(kChar))
			this.setKChar(kChar);
		
		String tagName = getNodeAttributeValue(node, "tagName");
		// Unlike the collection formats, a string field must name its tag on the node; a missing
		// one fails the load.
		if(StringUtil.isNullorEmpty(tagName))
			throw new ETPException("the [tagName] of KvStrFormat not exist! [dataName="+this.getDataName()+"]");
		else
			this.setTagName(tagName);
		
		String fixLen = getNodeAttributeValue(node, "fixLen");
		if(!StringUtil.isNullorEmpty(fixLen)){
			try{
				this.setFixLen(Integer.parseInt(fixLen));
			}catch(NumberFormatException e){
				throw new ETPException("parse param[fixLen] to Integer error!", "KvICollFormat.instantiatedObject(Node)", e.getMessage());
			}
		}
		
		String type = getNodeAttributeValue(node, "type");
		if(!StringUtil.isNullorEmpty(type)) {
			// Types match ignoring case, so "AMOUNT" is accepted and still reaches formatAmount,
			// since the method name is built with its own casing.
			if(checkTypeExist(type))
				this.setType(type);
			else
				throw new ETPException("the [type] of KvStrFormat not exist or error![dataName="+this.getDataName()+"]");
		}
		
		return this;
	}	
	
	/**
	 * 在data的前面加上该对象的标签
	 */
	public String addDecoration(String data) {
		// An empty value writes nothing, not even the tag, so on reading that child's prefix is
		// not found.
		if(StringUtil.isNullorEmpty(data))
			return "";
		
		if(!StringUtil.isNullorEmpty(type))
			data = invokeProcessTypeMethod(data, FORMAT);
		
		StringBuilder sb = new StringBuilder(getPreDecoration())
			.append(data);
		
		return sb.toString();
	}

	public String undecoration(String data, int offset, int contentOff) {
		String tmpData = data.substring(offset, contentOff);
		// Text before the prefix is dropped along with it; with no prefix the whole slice is kept.
		int index = tmpData.indexOf(getPreDecoration());
		
		if (index != -1) 
			tmpData = tmpData.substring(index + getPreDecoration().length());
		
		if (!StringUtil.isNullorEmpty(type))
			tmpData = invokeProcessTypeMethod(tmpData, UNFORMAT);
		
		return tmpData;
	}
	
	public String getPreDecoration() {
		return kChar + getTagName() + kChar;
	}
	
	public int preUndecoration(String data, int offset, int contentOff) throws ETPException {
		
		// contentOff is not used; the result is the absolute index of the first tag at or after
		// offset, or -1.
		return data.indexOf(getPreDecoration(), offset);
	}
	
	private boolean checkTypeExist(String type) {
		
		boolean result = false;
		
		for (String knownType : allTypes) {
			if (knownType.equalsIgnoreCase(type)) {
				result = true;
				break;
			}
		}
		
		return result;
		
	}

	public String formatAmount(String data) {
		
		// With fixLen 8, "12.5" gives pattern "#00000000" and value 1250, written "00001250"; a
		// negative value gets one zero fewer, so "-1.5" gives "-0000150", also eight characters.
		// Digits beyond cents are rounded by DecimalFormat's default half-even mode.
		double value = Double.parseDouble(data.trim());
		
		StringBuffer zero = new StringBuffer("");
		for (int i = 0; i < (value < 0 ? fixLen - 1 : fixLen); i ++)
			zero.append(0);
		
		DecimalFormat fmt = new DecimalFormat("#" + zero.toString());
		
		return fmt.format(value * 100);
	}
	
	public String unformatAmount(String data) {
		double value = Double.parseDouble(data);
		
		// Locale.ROOT keeps '.' as the decimal separator: "1250" gives "12.50".
		DecimalFormat fmt = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
		
		return fmt.format(value / 100);
	}
	
	/**
	 * 反射调用再次解释处理方法，如formatAmount和unformatAmount
	 */
	private String invokeProcessTypeMethod(String data, String doType) {
		
		StringBuffer buf = new StringBuffer(doType);
		
		// The method name is doType plus the capitalized type: "amount" gives formatAmount or
		// unformatAmount. getMethod only finds public methods. A failure of the method itself, such
		// as text that is not a number, is thrown on; any other failure is printed and the data is
		// returned unchanged.
		buf.append(type.toUpperCase().charAt(0));
		buf.append(type.toLowerCase().substring(1));
		
		String tmpStr = buf.toString();
		
		try {
			
			Method method = this.getClass().getMethod(tmpStr, new Class[]{String.class});
			method.setAccessible(true);
			
			data = (String)method.invoke(this, new Object[]{data});
			
		} catch (InvocationTargetException e) {
			
			throw (RuntimeException)e.getCause();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
		return data;
	}

	public String getKChar() {
		return kChar;
	}

	public void setKChar(String kChar) {
		this.kChar = kChar;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	
	public int getFixLen() {
		return fixLen;
	}

	public void setFixLen(int fixLen) {
		this.fixLen = fixLen;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
}
