/*
 * Each column tag adds one column definition to a list kept in the page attribute "ext_column".
 * The grid tag reads that list when it ends and then removes it. The order of the column tags is
 * the order of the grid's columns and of the cells in each data row. All values are kept as plain
 * strings and are not checked here.
 */
package com.welbera.cbif.taglib.ext.grid;

import com.welbera.cbif.taglib.ext.commom.ColumnEntity;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p name="">
 * 列基本属性定义
 * type:类型 string, int, float, date
 * format:格式化 DATE,DATETIME,MONEY,其他自定义
 * summary:统计 sum,count,average
 * </p>
 */
public class ColumnTag extends BodyTagSupport {
	private String name;
	private String desc;
	/**
	 * The grid tag quotes cells for empty or "string", writes "int" and "float" unquoted, and
	 * treats "date" and "datetime" as strings with " CST " removed; for any other type it writes
	 * no cell for that column.
	 */
	private String type; //类型
	/**
	 * Inserted unquoted into the column model script, so "120" becomes width:120.
	 */
	private String width; //宽度
	/**
	 * "DATE", "DATETIME" and "MONEY" (exact case) map to Ext renderers; any other text is inserted
	 * as the renderer expression as is.
	 */
	private String format; //格式化
	/**
	 * Like sortable and groupby, inserted unquoted into the grid script, so values such as true or
	 * false appear there as JavaScript literals.
	 */
	private String hidden; //隐藏
	private String summary;
	private String sortable;
	private String groupby;
	
	public ColumnTag() {

	}
 
	@SuppressWarnings("unchecked")
	public int doEndTag() throws JspException {
		// The first column tag on a page finds no list and creates it; later ones add to the same
		// list.
		List array = (List)this.pageContext.getAttribute("ext_column");
		if(array == null ) {
			array = new ArrayList();
		}
		ColumnEntity column  = new ColumnEntity();
		column.setName(this.getName());
		column.setDesc(this.getDesc());
		column.setType(this.getType());
		column.setWidth(this.getWidth());
		column.setFormat(this.getFormat());
		column.setSummary(this.getSummary());
		column.setSortable(this.getSortable());
		column.setGroupby(this.getGroupby());
		column.setHidden(this.getHidden());
		// Appended in tag order, which fixes this column's position in the column model and in
		// every data row.
		array.add(column);
		
		// Needed for the newly created list; for an existing list it stores the same object again.
		this.pageContext.setAttribute("ext_column", array);
		
		return BodyTagSupport.EVAL_PAGE;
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

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSortable() {
		return sortable;
	}

	public void setSortable(String sortable) {
		this.sortable = sortable;
	}

	public String getGroupby() {
		return groupby;
	}

	public void setGroupby(String groupby) {
		this.groupby = groupby;
	}

	
}
