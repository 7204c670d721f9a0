/*
 * Holds the settings of one grid column as plain strings, including the flag values hidden,
 * sortable and summary. There are no defaults, so any property that is never set stays null.
 */
package com.welbera.cbif.taglib.ext.commom;

/**
 * Only accessors are defined; values such as type or width pass through unchecked, so callers must
 * supply the documented type values like number or date.
 */
public class ColumnEntity {
	//-------param-------
	//数据列,唯一标识列,必填
	private String name;
	//显示列,列名,选填,不填写将展示数据列名称
	private String desc;
	//里面有的值：nostring(字符)，number（数字），date（日期）,必填
	private String type;
	//列宽
	private String width;
	//是否隐藏,默认false
	private String hidden;
	//是否能排序，默认false
	private String sortable;
	//格式化列的方法
	private String format;
	//是否插入合计行,默认false 
	private String summary;
	/**
	 * Like the other fields, groupby is only stored and returned here; nothing in this class reads
	 * or checks it.
	 */
	private String groupby;
	
	//----------set-get-----------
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

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getGroupby() {
		return groupby;
	}

	public void setGroupby(String groupby) {
		this.groupby = groupby;
	}
	
}
