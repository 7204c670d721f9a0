package com.welbera.cbif.etp.formats;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;

/**
 * <h1>FormatDecorator base class</h1>
 *
 * 格式装饰类，为了以某种形式进行封装
 */
public abstract class FormatDecorator extends ETPObject{
	
	private static final long serialVersionUID = 1L;

	/**
	 * 构造函数
	 */
	public FormatDecorator(){
		
	}
	
	/**
	 * 构造函数
	 * @param name
	 * @throws ETPException 
	 */
	public FormatDecorator(String name) throws ETPException{
		super(name);
	}
	
	
	/**
	 * 为字符串添加相应的码表
	 * @param src
	 * @return
	 */
	public abstract String addDecoration(String src);

	/**
	 * @param src
	 * @param srcPos
	 * @param desPos
	 * @return 返回值：-1：没有破坏码
	 * 						>0 ：desPos位置
	 * @throws ETPException 
	 */
	public abstract int preUndecoration(String src, int srcPos, int desPos) throws ETPException;
	/**
	 * @param src
	 * @param srcPos
	 * @param desPos
	 * @return 去除装饰后的内容
	 * @throws ETPException 
	 */
	public abstract String undecoration(String src, int srcPos, int desPos) throws ETPException;
	
	/**
	 * The byte overloads follow the String ones: preUndecoration returns -1 when no end mark is
	 * found.
	 */
	public abstract int preUndecoration(byte[] src, int srcPos, int desPos) throws ETPException;
	public abstract byte[] undecoration(byte[] src, int srcPos, int desPos) throws ETPException;

	public String toString() {
		return toString(0);
	}
	
	/**
	 * Builds a self-closing tag indented by tabCount tabs, so 2 gives two tab characters before
	 * "<". Attributes are appended right after the tag name, so getExtenedAttributeStr must supply
	 * its own leading space.
	 */
	public String toString(int tabCount){
		StringBuffer tmpStr = new StringBuffer("");
		for(int i = 0;i < tabCount;i++){
			tmpStr.append("\t");
		}
		
		tmpStr.append("<");
		tmpStr.append(this.getTagName());
		
		tmpStr.append(getExtenedAttributeStr());
		
		tmpStr.append("/>\n");
		
		return tmpStr.toString();
	}
	
	/**
	 * 获取扩展属性字符串信息
	 * @return
	 */
	public abstract String getExtenedAttributeStr();
	
}
