/*
 * Carries the settings of one editable grid column, filled in by EditColumnTag, and formats its
 * option list as JavaScript array text for a select editor. edit and blank start as true, and
 * every other property starts as null.
 */
package com.welbera.cbif.taglib.ext.commom;

import java.util.List;

/**
 * 编辑列序列化类
 */
public class EditColumnEntity{
	//-------param-------
	//是否可编辑,默认true
	private Boolean edit = true;
	//数据列,唯一标识列,必填
	private String name;
	//显示列,列名,选填,不填写将展示数据列名称
	private String desc;
	//类型,里面有的值：nostring(字符)，number（数字），date（日期）,必填
	private String type;
	//列宽
	private String width;
	//格式化列
	private String format;
	//是否隐藏,默认false
	private String hidden;
	//是否能排序，默认false
	private String sortable;
	//select text date checkbox
	private String xtype;
	//是否可为空,默认true
	private Boolean blank = true;
	//select值，格式xx:xx,xx:yy
	private List list;
	/**
	 * 获得select下拉框的值 
	 */
	public String getSelect(){
		// Returns the pairs as array text wrapped in newlines: ["1:Yes","2:No"] gives
		// "\n['1','Yes'],['2','No']\n", a null list gives "", and an empty list gives just the two
		// newlines.
		if(list == null){
			return "";
		}
		StringBuffer buff = new StringBuffer();
		for(String s:(List<String>)list){
			// Each entry must contain a colon or datas[1] throws; text after a second colon is
			// dropped, and values are placed between single quotes exactly as they are.
			String[] datas = s.split(":");
			if(buff.length() == 0){
				buff.append("['"+datas[0]+"','"+datas[1]+"']");
			}else{
				buff.append(",['"+datas[0]+"','"+datas[1]+"']");
			}
		}
		StringBuffer result = new StringBuffer();
		result.append("\n").append(buff.toString()).append("\n");
		return result.toString();
	}
	
	//----------set-get-----------
	public Boolean getEdit() {
		return edit;
	}

	/**
	 * The field is a Boolean wrapper, so null can be set here and replaces the true default.
	 */
	public void setEdit(Boolean edit) {
		this.edit = edit;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getWidth() {
		return width;
	}
	
	public void setWidth(String width) {
		this.width = width;
	}
	
	public String getFormat() {
		return format;
	}
	
	public void setFormat(String format) {
		this.format = format;
	}

	public String getHidden() {
		return hidden;
	}

	public void setHidden(String hidden) {
		this.hidden = hidden;
	}

	public String getSortable() {
		return sortable;
	}

	public void setSortable(String sortable) {
		this.sortable = sortable;
	}

	public String getXtype() {
		return xtype;
	}

	public void setXtype(String xtype) {
		this.xtype = xtype;
	}

	public Boolean getBlank() {
		return blank;
	}

	public void setBlank(Boolean blank) {
		this.blank = blank;
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}
	
}
