/*
 * Builds generated code text in one growing StringBuffer, line by line or piece by piece. A value
 * can be substituted for each ? placeholder, and the buffer is handed out to callers.
 */
package com.welbera.cbif.taglib.ext.unit;

public class FormatCode {
	private StringBuffer buffer = null;
	
	public FormatCode(){
		if(buffer==null){
	       buffer = new StringBuffer(255);
		}
	}
	
	public void add(String javascript){
		this.buffer.append(javascript+"\n");
	}
	
	/**
	 * When value is null, the whole line is skipped. Boolean and Integer values use toString, and
	 * any other type is cast to String, so other classes throw ClassCastException. Every ? is
	 * replaced, e.g. width:? with 200 gives width:200.
	 */
	public void add(String code,Object value){
		if(BeanUnit.isObjectNotNull(value)){
			String temp = "";
			Class clazz = value.getClass();
			if(clazz.toString().indexOf("Boolean")>0){
				temp = value.toString();
			}else if(clazz.toString().indexOf("Integer")>0){
				temp = value.toString();
			}else{
				temp = (String)value;
			}
			code = BeanUnit.replaceStr(code, "?", temp)+"\n";
			this.buffer.append(code);
		}
	}
	
	public void append(String javascript){
		this.buffer.append(javascript);
	}
	
	/**
	 * Same substitution as add(code, value), without the trailing newline.
	 */
	public void append(String code,Object value){
		if(BeanUnit.isObjectNotNull(value)){
			String temp = "";
			Class clazz = value.getClass();
			if(clazz.toString().indexOf("Boolean")>0){
				temp = value.toString();
			}else if(clazz.toString().indexOf("Integer")>0){
				temp = value.toString();
			}else{
				temp = (String)value;
			}
			code = BeanUnit.replaceStr(code, "?", temp);
			this.buffer.append(code);
		}
	}
	
	public void deleteFlag(){
		if(BeanUnit.isNotEmpty(this.buffer.toString())){
			// Cuts from the last comma to the end to drop a trailing separator: a:1,\nb:2,\n
			// becomes a:1,\nb:2 plus a newline. With no comma, lastIndexOf gives -1 and delete
			// throws.
			this.buffer.delete(this.buffer.lastIndexOf(","), this.buffer.length());
			this.buffer.append("\n");
		}
	}
	
	/**
	 * Returns the live buffer, not a copy, so later add or append calls change what the holder
	 * sees.
	 */
	public StringBuffer toStringBuffer(){
		return this.buffer;
	}
	
	public String toString(){
		return this.buffer.toString();
	}
}
