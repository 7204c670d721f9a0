/*
 * Renders an ExtJS grid from nested column tags and server-side rows. doStartTag writes a sized
 * placeholder div named HTML_ plus the id and includes the body, so the column tags fill the page
 * attribute "ext_column" first. doEndTag turns those columns into a reader field list and a column
 * model. It builds a JavaScript array of rows from icoll, or otherwise from list, reading bean
 * values through getters. It then stores two scripts with ExtUnit: the data array and the
 * Ext.onReady code that creates the GridPanel inside the div. Finally it removes "ext_column" so a
 * later grid on the same page starts with no columns.
 */
package com.welbera.cbif.taglib.ext.grid;

import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.taglib.ext.base.SimpleGridBaseTag;
import com.welbera.cbif.taglib.ext.commom.ColumnEntity;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

import javax.servlet.jsp.JspException;

/**
 * <P>name：数据网格，输出格式化数据</p>
 */
public class GridTag extends SimpleGridBaseTag {
	private static final long serialVersionUID = 8518875901536193633L;
	/**
	 * When true, the column model begins with the checkbox selection column; the selection model
	 * itself is always created and attached.
	 */
	private Boolean checked = false;
	private String groupby;   //分组字段

	public GridTag() {
		super();
		//置空
		this.setIcoll(null);
		this.setIcollName(null);
		// All three row sources start as null for each new instance.
		this.setList(null);
	}

	/**
	 * The base class's return value is not used; this method always asks for the body to be
	 * included.
	 */
	public int doStartTag() throws JspException {
		 //进行父类标签的调用
        super.doStartTag();
		// Split this page to two parts:HTML and JavaScript
		ExtUnit codemanage = new ExtUnit(this.pageContext, pageContext.getOut());

		// The same HTML_ id is used by the generated script for the grid's size and renderTo, so
		// the div and the script must share this tag's id; top and left are given in pixels.
		codemanage.writeHTML("<div id=\"HTML_" + this.getId() + 
													"\" style=\"width:" + this.getWidth() + ";" + 
													"height:" + this.getHeight() + ";" + 
													"margin-top:" + this.getTop() + "px" + ";" + 
													"margin-left:" + this.getLeft() + "px" + "\"></div>\n");
		
	
		// Including the body lets the nested column tags run and fill "ext_column" before doEndTag
		// reads it.
		return EVAL_BODY_INCLUDE;
	}

	@SuppressWarnings("unchecked")
	public int doEndTag() throws JspException {
		try {
			// 初始化上下文数据，准备开始解析标签
	        initContextData();
	        // Null when no column tag ran; the grid then gets no fields or columns and its rows
	        // get no cells.
	        List array = (List)this.pageContext.getAttribute("ext_column");
			FormatCode readField = new FormatCode();
			FormatCode rowModel = new FormatCode();
			
			readField.add("");
			rowModel.add("");
			
			if(this.getNumber()) {
				// With id "g1" this line becomes "new g1_xg.RowNumberer(),", putting the
				// row-number column first.
				rowModel.add("         new ?_xg.RowNumberer(),", this.getId());
			}
			
			if(this.getChecked()){
				rowModel.add("         ?_sm,", this.getId());
			}
			
			if(array != null) {
				for (int i = 0; i < array.size(); i++) {
					ColumnEntity column = (ColumnEntity) array.get(i);
					//字段格式化
					if(BeanUnit.isEmpty(column.getType())) {
						readField.add("       {name:'" + column.getName() + "'},");
					}else {
						readField.add("       {name:'" + column.getName() + "',type:'" + column.getType() + "'},");
					}
					
					//列格式化
					rowModel.append("         {header: '?'", column.getDesc());
					//主键定义
					if(BeanUnit.isNotEmpty(this.getKey())  && this.getKey().equalsIgnoreCase(column.getName())) {
						rowModel.append(",id: '?'", column.getName());
					}
					rowModel.append(",width:? ", column.getWidth());
					rowModel.append(",sortable:? ", column.getSortable());
					rowModel.append(",hidden:? ", column.getHidden());
					rowModel.append(",groupable:? ", column.getGroupby());
					rowModel.append(",dataIndex:'?' ", column.getName());
					//格式化
					if(BeanUnit.isNotEmpty(column.getFormat())) {
						if(column.getFormat().equals("DATE") ) {
							rowModel.append(",renderer:Ext.util.Format.dateRenderer('Y-m-d')");
						}else if( column.getFormat().equals("DATETIME") ){
							rowModel.append(",renderer:Ext.util.Format.dateRenderer('Y-m-d H:i:s')");
						}else if( column.getFormat().equals("MONEY") ){
							rowModel.append(",renderer:Ext.util.Format.usMoney");
						}else {
							rowModel.append(",renderer:" + column.getFormat());
						}
					}
					
					// Summary values are used only in grouped grids, where the GroupSummary plugin
					// is attached.
					if(BeanUnit.isNotEmpty(column.getSummary())) {
						rowModel.append(",summaryType:'?'", column.getSummary());
						rowModel.append(",summaryRenderer: function(v, params, data) {\n");
						// For count, a total of 0 or more than 1 prints the number, and exactly 1
						// prints the fixed one-record label; every other summary type prints a
						// plain total.
						if(column.getSummary().equals("count")) {
							rowModel.append("return ((v === 0 || v > 1) ? '(共 ' + v +' 笔记录)' : '(共 1 笔记录)');");
						}else {
							rowModel.append("return '(合计 ' + v +' )';");
						}
						rowModel.append("}\n");
					}
					
					rowModel.append("},\n");
				}
				readField.deleteFlag();
				rowModel.deleteFlag();
			}
			
			StringBuffer data = new StringBuffer();
			// Every grid writes the same global Ext.grid.dummyData and also keeps its rows in its
			// own ?_dummyData, which the grid script reads back.
			data.append("\nvar " + this.getId() + "_dummyData = Ext.grid.dummyData =[ \n");
			// icoll is used first; list is read only when icoll is null or empty, and with no rows
			// the array is empty.
			if(this.getIcoll() != null && this.getIcoll().size() > 0 ) {
				 for(int i=0;i < this.getIcoll().size();i++){
					 KeyedCollection kcoll = (KeyedCollection)this.getIcoll().getElementAt(i);
					 if(array != null) {
						 data.append("    [");
						 for (int j = 0; j < array.size(); j++) {
							ColumnEntity column = (ColumnEntity) array.get(j);
							// With no type or string the value is escaped and quoted. float and int are
							// written unquoted. For date and datetime, " CST " is replaced by one
							// space before quoting. Any other type adds no cell for that column.
							if(BeanUnit.isEmpty(column.getType()) || column.getType().equalsIgnoreCase("string")) {
								data.append("'");
								// A null value becomes an empty string, and any other value is
								// escaped so it cannot end the quoted string.
								data.append(kcoll.getValueAt(column.getName()) == null ? "" : escapeJs(String.valueOf(kcoll.getValueAt(column.getName()))));
								data.append("',");
							}else if(column.getType().equalsIgnoreCase("float") || column.getType().equalsIgnoreCase("int")){
								// Numbers are written unquoted as their string form, so a null
								// value becomes the JavaScript literal null.
								data.append(kcoll.getValueAt(column.getName()) + ",");
							}else if(column.getType().equalsIgnoreCase("date") || column.getType().equalsIgnoreCase("datetime")){
								// The value is cast to String, and " CST " is replaced by a single
								// space before escaping.
								String val =  BeanUnit.replaceStr((String)kcoll.getValueAt(column.getName()), " CST ", " ");
								data.append("'" + escapeJs(val) + "'" + ",");
							}
						 }
						 
						// Drops the comma after the last cell, so "'a',1," becomes "'a',1".
						data.delete(data.length()-1,data.length());
						data.append("],\n");
					 }
				 }
				 // Drops the ",\n" after the last row, so the array has no trailing comma.
				 data.delete(data.length()-2,data.length());
			}else if(this.getList() != null && this.getList().size() > 0 ) {
				 for(int i=0;i < this.getList().size();i++){
					 Serializable ser = (Serializable)this.getList().get(i);
					 if(array != null) {
						 data.append("   [");
						 for (int j = 0; j < array.size(); j++) {
							ColumnEntity column = (ColumnEntity) array.get(j);
							if(BeanUnit.isEmpty(column.getType()) || column.getType().equalsIgnoreCase("string")) {
								data.append("'");
								// getPropertyValue has already escaped this value, so it is not
								// escaped again here.
								data.append(getPropertyValue(ser, column.getName()));
								data.append("',");
							}else if(column.getType().equalsIgnoreCase("float") || column.getType().equalsIgnoreCase("int")){
								data.append(getPropertyValue(ser, column.getName()) + ",");
							}else if(column.getType().equalsIgnoreCase("date") || column.getType().equalsIgnoreCase("datetime")){
								String val =  BeanUnit.replaceStr(getPropertyValue(ser, column.getName()).toString(), " CST ", " ");
								data.append("'" + val + "'" + ",");
							}
						 }
						 
						data.delete(data.length()-1,data.length());
						data.append("],\n");
					 }
				 }
				 data.delete(data.length()-2,data.length());
			}
			data.append("\n];");
			//传入 script 文件
			 ExtUnit codemanager = new ExtUnit(this.pageContext, this.pageContext.getOut());
			 // The data script is saved before the grid script, which refers to the id_dummyData
			 // variable it defines.
			 codemanager.saveJavaScriptToRequest(data);
		
			 this.getId();
		     this.getChecked();
		     this.getNumber();
			 FormatCode column = rowModel;
			 FormatCode field = readField;
			 GridTag tag = this;
			 FormatCode htmlcode = new FormatCode();
			 htmlcode.add("");
			 // Declared outside onReady, so after onReady runs the GridPanel is reachable under a
			 // global named after the id.
			 htmlcode.add("var ? = null;", tag.getId());
			 htmlcode.add("Ext.onReady(function(){");
			 htmlcode.add("   var ?_xg = Ext.grid;", tag.getId());
			 htmlcode.add("   var ?_reader = new Ext.data.ArrayReader({}, [", tag.getId());
			 htmlcode.add("       ?", field.toString());
			 htmlcode.add("   ]);");
			 htmlcode.add("   var ?_summary = new Ext.grid.GroupSummary();", tag.getId());
			 htmlcode.add("   var ?_DivGrid = Ext.get(\"HTML_?\");", tag.getId());
			 // The checkbox selection model is always created and attached as sm, so checked only
			 // controls whether its column is shown.
			 htmlcode.add("   var ?_sm = new ?_xg.CheckboxSelectionModel();", tag.getId());
			 htmlcode.add("   ? = new ?_xg.GridPanel({", tag.getId());
			 htmlcode.add("      store: new Ext.data.Store({");
			 htmlcode.add("         reader:?_reader,", tag.getId());
			 htmlcode.add("         data:?_dummyData", tag.getId());
			 htmlcode.add("      }),");
			 htmlcode.add("      cm: new ?_xg.ColumnModel([", tag.getId());
			 htmlcode.add("         " + column.toString());
			 htmlcode.add("      ]),");
			 // A groupby value adds a GroupingStore grouped on that field and sorted descending on
			 // the key, plus a GroupingView and the summary plugin.
			 if(BeanUnit.isNotEmpty(tag.getGroupby())) {
				 htmlcode.add("      ds:new Ext.data.GroupingStore({");
				 htmlcode.add("         reader:?_reader,", tag.getId());
				 htmlcode.add("         data:?_dummyData,", tag.getId());
				 htmlcode.add("         groupField:'?',", tag.getGroupby());
				 htmlcode.add("         remoteGroup:true,");
				 htmlcode.add("         remoteSort: true,");
				 htmlcode.add("         sortInfo:{field: '?', direction: \"DESC\"}", tag.getKey());
				 htmlcode.add("      }),");
				 htmlcode.add("      view:new Ext.grid.GroupingView({");
				 htmlcode.add("         forceFit:true,");
				 htmlcode.add("         showGroupName: true,");
				 htmlcode.add("         enableNoGroups:true,");
				 htmlcode.add("         hideGroupedColumn: true");
				 htmlcode.add("      }),");
				 htmlcode.add("      plugins:?_summary,", tag.getId());
			 }
			 htmlcode.add("      stripeRows: ?,", tag.getStripe());
			 htmlcode.add("      sm:?_sm,", tag.getId());
			 // Width and height are read from the placeholder div's computed size when onReady
			 // runs.
			 htmlcode.add("      width:?_DivGrid.getComputedWidth(),", tag.getId());
			 htmlcode.add("      height:?_DivGrid.getComputedHeight(),", tag.getId());
			 htmlcode.add("      renderTo: 'HTML_?'", tag.getId());
			 htmlcode.add("   });");
			 htmlcode.add("});");
			 
			 //传入 script 文件
			 codemanager.saveJavaScriptToRequest(htmlcode.toStringBuffer());
			 
		} catch (IOException e) {
			// throw the exception anyway
			throw new JspException("IO Error:" + e.getMessage());
		} catch (Exception e1) {
			throw new JspException("Error:" + e1.getMessage());
		}
		// Reached only when no exception was thrown above.
		this.pageContext.removeAttribute("ext_column");
		// Continue processing this page
		return EVAL_PAGE;
	}

	/**
	 * 通过getter反射取属性值，并转义为可放入JS单引号字符串的文本
	 */
	private static Object getPropertyValue(Serializable rserializable, String name) throws Exception {
		// Only the text after the first dot is used, so "user.name" looks up "name"; with no dot,
		// indexOf returns -1 and the whole name is used.
		String p_getName = name.substring(name.indexOf(".") + 1);
		Method methods[] = rserializable.getClass().getMethods();
		String result = null;
		Object value = null;
	    for (Method m : methods) {
	      // Matching on the text after "get" ignores case, so "name" finds getName; if several
	      // getters match, the last one in getMethods order wins, and with no match null is
	      // returned.
	      if ((m.getName().startsWith("get")) && (m.getName().substring(3).equalsIgnoreCase(p_getName))) {
	    	 value = m.invoke(rserializable); 
	    	 // Null or empty values become "", and anything else is escaped for a single-quoted
	    	 // JavaScript string.
	    	 if(!BeanUnit.isObjectNull(value) && !BeanUnit.isEmpty(value.toString())) {
	    		 result = escapeJs(value.toString());
	    	 }else {
	    		 result = "";
	    	 }
	      }
	    }
		return result;
	}

	/**
	 * 转义为可放入JS单引号字符串的文本
	 */
	private static String escapeJs(String text) {
		if (text == null) {
			return null;
		}
		// Line breaks are removed first, then backslashes are doubled before quotes are escaped,
		// so the added backslashes are not doubled again. For example, It's <b> becomes It\'s
		// \x3cb\x3e.
		String result = text.replace("\r", "");
		result = result.replace("\n", "");
		result = result.replace("\\", "\\\\");
		result = result.replace("'", "\\'");
		result = result.replace("\"", "\\\"");
		result = result.replace("<", "\\x3c");
		result = result.replace(">", "\\x3e");
		return result;
	}

	public Boolean getChecked() {
		return checked;
	}
	
	public void setChecked(Boolean checked) {
		this.checked = checked;
	}
	
	public String getGroupby() {
		return groupby;
	}

	public void setGroupby(String groupby) {
		this.groupby = groupby;
	}
	
}
