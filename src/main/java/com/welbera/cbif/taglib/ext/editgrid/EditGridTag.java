/*
 * Renders an editable Ext JS grid as a JSP custom tag. The start tag writes a sized container div.
 * The end tag reads the column definitions stored under the page attribute "ext_column" and walks
 * them once to build three JavaScript fragments: the reader fields, the record fields and the
 * column model. It also builds a blank-row template, and turns the bean list into a quoted array
 * literal through reflection. The data script is saved first, then the hidden-field HTML and
 * validation function are written, then the grid script is saved. Both scripts refer to the global
 * variable named by the tag id.
 */
package com.welbera.cbif.taglib.ext.editgrid;

import com.welbera.cbif.taglib.ext.base.SimpleGridBaseTag;
import com.welbera.cbif.taglib.ext.commom.EditColumnEntity;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

import javax.servlet.jsp.JspException;

/**
 * 
 * 功能描述：可编辑表格标签
 */
public class EditGridTag extends SimpleGridBaseTag
{
	/**
	 * The toolbar and button flags below are auto-unboxed in if-tests inside buildScript, so
	 * setting any of them to null fails there with a NullPointerException.
	 */
	private static final long serialVersionUID = 8518875901536193633L;

	/** 是否显示工具条 */
	private java.lang.Boolean toolbar = true;
	
	/** 是否显示添加行按钮,新增行插入表格的尾部 */
	private java.lang.Boolean appendButton = true;

	/** 是否显示删除行按钮 */
	private java.lang.Boolean deleteButton = true;

	/** 是否显示从用户硬盘导入数据按钮 */
	private java.lang.Boolean importButton = false;
	
	/**
	 * The inherited collection sources (icoll, icollName, list) start as null, so the data array
	 * stays empty unless a list is supplied.
	 */
	public EditGridTag()
	{
		super();
		setIcoll(null);
		setIcollName(null);
		setList(null);
	}

	/**
	 * Returns EVAL_BODY_INCLUDE so the tag body is processed before doEndTag reads the column
	 * list. The grid later sizes itself from this div's computed width and height.
	 */
	@Override
	public int doStartTag() throws JspException
	{
		super.doStartTag();

		ExtUnit tranext = new ExtUnit(this.pageContext, pageContext.getOut());
		tranext.writeHTML("<div id=\"HTML_" + this.getId() + "\" style=\"width:" + this.getWidth() + ";height:"+this.getHeight()+";margin-top:"+this.getTop()+"px;margin-left:"+this.getLeft()+"px\"></div>\n");
		return EVAL_BODY_INCLUDE;
	}

	@SuppressWarnings("unchecked")
	public int doEndTag() throws JspException
	{
		try
		{
			List listColumn = (List) this.pageContext.getAttribute("ext_column");

			FormatCode fieldsCode = new FormatCode(); //具体字段属性的集合
			FormatCode columnsCode = new FormatCode(); //列名的集合		
			FormatCode recordFieldsCode = new FormatCode(); //记录字段的集合						
			StringBuffer buffRecord = new StringBuffer(100); //每一个字段数字缺省值的描述

			// Both field fragments start with an empty entry, so their first column line begins on
			// a new line inside the generated array.
			fieldsCode.add("");
			
			recordFieldsCode.add("");

			if(this.getNumber())
			{		
				// The row-number column comes first, so every data column's index in the column
				// model is its list index + 1. setEditable below and startEditing in the
				// validation script add this offset only when the column is shown.
				columnsCode.append("new " + this.getId() + "_xg.RowNumberer()" + ",");
			}
			
			if (listColumn != null)
			{
				for (int i = 0; i < listColumn.size(); i++)
				{
					EditColumnEntity entity = (EditColumnEntity) listColumn.get(i);
					String fieldStr = "";
					
					fieldStr += "         ";
					
					// For a column named "amount" with type "float", this produces "{name:
					// 'amount',type:'float'},". Date types also get the matching dateFormat.
					fieldStr += "{name: '" + entity.getName() + "'";
					
					if(BeanUnit.isNotEmpty(entity.getType())) {
						fieldStr += "," + "type:'" + entity.getType() + "'";
						
						if (entity.getType().equals("date")) {
							fieldStr += ", dateFormat: 'Y-m-d'";
						} else if (entity.getType().equals("datetime")) {
							fieldStr += ", dateFormat: 'Y-m-d H:i:s'";
						}
					}
					
					fieldStr += "},";
					
					fieldsCode.add(fieldStr);		
					
					recordFieldsCode.add(fieldStr);	
					
					// Builds the blank values for a new row, for example "'a':'','b':''". The
					// trailing comma is cut off after the loop, and the result becomes the object
					// literal of the record created in addRow.
					buffRecord.append("'" + entity.getName() + "':" + "'',");
					
					columnsCode.append("\n         {header: '?',", entity.getDesc());

					// The column gets an Ext id only when it matches the tag key, compared without
					// regard to case.
					if (BeanUnit.isNotEmpty(this.getKey()) && this.getKey().equalsIgnoreCase(entity.getName()))
						columnsCode.append("id: '?',", entity.getName());
					columnsCode.append("width:?,", entity.getWidth());
					columnsCode.append("sortable:?,", entity.getSortable());
					columnsCode.append("hidden:?,", entity.getHidden());
					columnsCode.append("dataIndex:'?',", entity.getName());

					// DATE, DATETIME and MONEY map to built-in Ext renderers. Any other value is
					// inserted verbatim as a JavaScript renderer expression.
					if (BeanUnit.isNotEmpty(entity.getFormat()))
					{
						if (entity.getFormat().equals("DATE")) // 日期
							columnsCode.append("renderer:" + "Ext.util.Format.dateRenderer('Y-m-d'),");
						else if (entity.getFormat().equals("DATETIME")) // 日期与时间
							columnsCode.append("renderer:" + "Ext.util.Format.dateRenderer('Y-m-d H:i:s'),");
						else if (entity.getFormat().equals("MONEY")) // 金额
							columnsCode.append("renderer:" + "Ext.util.Format.usMoney,");
						else
							columnsCode.append("renderer:" + entity.getFormat() + ",");
					}

					// Every editor branch ends in "})," and the base properties end in ",", so the
					// comma-trim below always finds a comma to remove within this column's text.
					if (entity.getXtype().equals("combo")) // 下拉框形式表格
					{
						columnsCode.append("editor: new Ext.form.ComboBox({");
						columnsCode.append(" typeAhead: false,");
						columnsCode.append(" triggerAction: 'all',");
						columnsCode.append(" valueField :'id',");
						columnsCode.append(" displayField: 'text',");
						columnsCode.append(" store:new Ext.data.SimpleStore({");
						columnsCode.append("   fields: ['id', 'text'],");
						columnsCode.append("   data:   [" + entity.getSelect() + "]");
						columnsCode.append(" }),");
						columnsCode.append(" mode: 'local',");
						columnsCode.append(" lazyRender:true,");
						columnsCode.append(" allowBlank:?,", entity.getBlank());
						columnsCode.append(" listClass: 'x-combo-list-small'");
						columnsCode.append("}),");
					} else if (entity.getXtype().equals("number")) //正负实数型
					{
						columnsCode.append("editor: new Ext.form.NumberField({");
						columnsCode.append(" allowBlank:?,", entity.getBlank());
						columnsCode.append(" allowNegative: true,");
						columnsCode.append(" allowDecimals: true");						
						columnsCode.append(" }),");
					} else if (entity.getXtype().equals("integer")) //正负整数型
					{
						columnsCode.append("editor: new Ext.form.NumberField({");
						columnsCode.append(" allowBlank:?,", entity.getBlank());
						columnsCode.append(" allowNegative: true,");
						columnsCode.append(" allowDecimals: false");		
						columnsCode.append("}),");
					} else if (entity.getXtype().equals("edit")) {//可编辑字符串型
						columnsCode.append("editor: new Ext.form.TextField({");
						columnsCode.append(" allowBlank:?", entity.getBlank());
						columnsCode.append("}),");
					} else if (entity.getXtype().equals("datetime"))//时间日期组合型
					{
						columnsCode.append("editor: new Ext.form.DateField({");
						columnsCode.append(" allowBlank:?,", entity.getBlank());
						columnsCode.append(" format: 'Y-m-d H:i:s',");	
						columnsCode.append(" menu:new DatetimeMenu()");								
						columnsCode.append("}),");
					} else if (entity.getXtype().equals("date"))//日期型
					{
						columnsCode.append("editor: new Ext.form.DateField({");
						columnsCode.append(" allowBlank:?,", entity.getBlank());
						columnsCode.append(" format: 'Y-m-d'");	
						columnsCode.append("}),");
					} else if (entity.getXtype().equals("time"))//时间型
					{
						columnsCode.append("editor: new Ext.form.TimeField({");
						columnsCode.append(" allowBlank:?", entity.getBlank());
						columnsCode.append("}),");
					} else if (entity.getXtype().equals("email"))//email型
					{
						columnsCode.append("editor: new Ext.form.TextField({");
						columnsCode.append(" allowBlank:?,", entity.getBlank());
						columnsCode.append(" vtype:'email'");						
						columnsCode.append("}),");
					}

					//删除掉最后面的逗号
					columnsCode.toStringBuffer().delete(columnsCode.toStringBuffer().lastIndexOf(","), columnsCode.toStringBuffer().length());
					columnsCode.append("},");
				}
				// The trailing-comma trim on buffRecord runs only when columns exist, because an
				// empty buffer would make the delete start at -1.
				fieldsCode.deleteFlag();
				columnsCode.deleteFlag();
				recordFieldsCode.deleteFlag();
			
				buffRecord.delete(buffRecord.length()-1, buffRecord.length());
			}
			
//用以形成假数据			
			StringBuffer buffJS = new StringBuffer();

			buffJS.append("");
			
			// For two rows and two columns the result looks like "var dummyData_g1 =
			// Ext.grid.dummyData = [\n   ['x',3],\n   ['y',4]\n];".
			buffJS.append("var dummyData_" + this.getId() + " = Ext.grid.dummyData = [\n");
			
			if (getList() != null	&& getList().size() > 0)
			{
				for (int i = 0; i < getList().size(); i++)
				{
					Serializable s = (Serializable)getList().get(i);

					if (listColumn != null)
					{
						buffJS.append("   [");
						
						for (int j = 0; j < listColumn.size(); j++)
						{						
							EditColumnEntity record = (EditColumnEntity) listColumn.get(j);
							
						   if(BeanUnit.isEmpty(record.getType()))
						   {
							   buffJS.append("'");
							   buffJS.append(readProperty(s, record.getName()));
							   buffJS.append("',");
						   }
						   else
						   {
							   // Numeric columns are written unquoted when the value parses as a
							   // number literal, or when it is null (printed as null). Other
							   // values are quoted, so a non-numeric value still yields valid
							   // JavaScript.
							   if(record.getType().equalsIgnoreCase("float") || record.getType().equalsIgnoreCase("int"))
							   {
								   Object value = readProperty(s, record.getName());
								   if (value == null || isNumberLiteral(value.toString()))
									   buffJS.append(value + ",");
								   else
									   buffJS.append("'" + value + "',");
							   }
							   else if (record.getType().equalsIgnoreCase("date") || record.getType().equalsIgnoreCase("datetime")) { // 日期字段
								  // Dates go through the value's toString form. The " CST " zone
								  // token is replaced by a single space before quoting.
								  String strDate = readProperty(s, record.getName()).toString();
								  strDate = BeanUnit.replaceStr(strDate, " CST ", " ");
							      buffJS.append("'" + strDate + "',");
								} 
							   else
								   buffJS.append("'" + readProperty(s, record.getName()) + "',");
						   }
						}
						//每行数据最后一个逗号去掉
						buffJS.delete(buffJS.length() - 1, buffJS.length());
						buffJS.append("],\n");
					}
				}
				// Removes the ",\n" left after the last row, so the array closes as "]\n];".
				buffJS.delete(buffJS.length() - 2, buffJS.length());
			}
			buffJS.append("\n];");

			ExtUnit send = new ExtUnit(this.pageContext, this.pageContext.getOut());
			// The data script is saved before the grid script, which creates its store from
			// dummyData_<id>.
			send.saveJavaScriptToRequest(buffJS);
			send.writeHTML(buildHtml(listColumn));
			
			String divId =  this.getId();
			this.getNumber();
			StringBuffer buffer = buildScript(divId, fieldsCode, columnsCode,recordFieldsCode,buffRecord,listColumn);
			send.saveJavaScriptToRequest(buffer);
			
		}
		catch (IOException e)
		{
			// Both handlers keep only the message text and drop the cause. A failure also skips
			// the removeAttribute below, leaving "ext_column" in page scope.
			throw new JspException("IO Error:" + e.getMessage());
		}
		catch (Exception e)
		{
			throw new JspException("Error:" + e.getMessage());
		}
		// Clears the column list so a later grid tag on the same page starts from its own columns.
		this.pageContext.removeAttribute("ext_column");
		return EVAL_PAGE;
	}

	/**
	 * Assembles the script that runs in Ext.onReady: the reader, the optional row functions, the
	 * record type, the store, the column model and the EditorGridPanel assigned to the global id
	 * variable. The addRow, delRow and impRow functions are declared inside the same closure, so
	 * they can use the store and Plant defined further down.
	 */
	private StringBuffer buildScript(String divId,FormatCode fieldsCode, FormatCode columnsCode,FormatCode recordFieldsCode,StringBuffer buffRecord,List listColumn)
	{
		FormatCode tpl = new FormatCode();
		tpl.add("");
		tpl.add("var ? = null;", this.getId());
		tpl.add("Ext.onReady(function(){");
		tpl.add("   var ?_xg = Ext.grid;", this.getId());
		tpl.add("   var ?_reader = new Ext.data.ArrayReader({}, [", this.getId());
		tpl.add("   ?", fieldsCode.toString());
		tpl.add("   ]);");
		tpl.add("   var ?_DivGrid = Ext.get(\"HTML_?\");",this.getId()); //容器

		if(this.getAppendButton())
		{		
			// The new blank record is inserted at index getCount(), which places it after the last
			// row. Editing then starts at column 0 of that row.
			tpl.add("   function addRow() {");
			tpl.add("       var s = ?.getStore().getCount();", this.getId());	
			tpl.add("       var p = new Plant({?});",buffRecord.toString());
			tpl.add("       ?.stopEditing();", this.getId());	
			tpl.add("       store.insert(s, p);");
			tpl.add("       ?.startEditing(s, 0);", this.getId());		
			tpl.add("   }");
		}

		if(this.getDeleteButton())
		{		
			tpl.add("   function delRow() {");
			// With nothing selected, an information box is shown and nothing is removed. Otherwise
			// the user confirms and every selected record is removed from the store.
			tpl.add("       if(?.getSelectionModel().getSelections().length==0) {", this.getId());
			tpl.add("           Ext.MessageBox.show({");
			tpl.add("               title: '提示',");
			tpl.add("               msg: '<br>请选择须被删除的记录!',");
			tpl.add("               buttons: Ext.MessageBox.OK,");
			tpl.add("               icon: 'ext-mb-info'");
			tpl.add("           });");
			tpl.add("           return;");
			tpl.add("        }");
			tpl.add("        Ext.MessageBox.confirm('提示...','是否确定删除此行记录？删除将在保存后生效!',function(btn){");
			tpl.add("           if(btn == 'yes') {");
			tpl.add("               var record = ?.getSelectionModel().getSelections();", this.getId());
			tpl.add("               for (var r = 0; r <record.length; r++)");
			tpl.add("                    store.remove(record[r]);");
			tpl.add("               }");
			tpl.add("        });");
			tpl.add("  }");
		}
		if (this.getImportButton())
		{		
			tpl.add("  function impRow() {");
			tpl.add("      ?_Import(?,Plant);",this.getId());
			tpl.add("  }");			
		}
		tpl.add("  var Plant = Ext.data.Record.create([");
		tpl.add("  " + recordFieldsCode.toString());
		tpl.add("  ]);");
		tpl.add("  var store = new Ext.data.Store({");
		tpl.add("     reader:?_reader,",this.getId());
		tpl.add("     data: dummyData_?",this.getId());
		tpl.add("  });");
		tpl.add("  var ?_cm = new Ext.grid.ColumnModel([",this.getId());
		tpl.add("       " + columnsCode.toString());
		tpl.add("  ]);");
		
		tpl.add("  ? = new Ext.grid.EditorGridPanel({",this.getId());
		tpl.add("      store: store,");
		tpl.add("      cm:?_cm,", this.getId());
		tpl.add("      clicksToEdit:1,");
		tpl.add("      selModel: new Ext.grid.RowSelectionModel({singleSelect:false}),");
		// A '-' separator is added only when a button precedes it, and the final comma is
		// stripped. With only the append button the result is "tbar: [{...addRow...}],". With no
		// buttons it is "tbar: [],".
		if(this.getToolbar())
		{
			//添加自定义工具条
			tpl.append("      tbar: [");
			if(this.getAppendButton())
			{
				tpl.append("{");
				tpl.append(" iconCls:'add',");
				tpl.append(" text:'添加行',");
				tpl.append(" handler:addRow,");
				tpl.append(" tooltip:'添加新记录'");
				tpl.append("},");
			}

			if(this.getDeleteButton())
			{
				if(this.getAppendButton())
					tpl.append("'-',");
				tpl.append("{");
				tpl.append(" iconCls :'remove',");
				tpl.append(" text: '删除行',");
				tpl.append(" handler : delRow,");
				tpl.append(" tooltip : '删除记录,删除后的记录将在最终保存生效!'");
				tpl.append("},");
			}

			if(this.getImportButton())
			{
				if(this.getAppendButton() || this.getDeleteButton())
					tpl.append("'-',");
				tpl.append("{");
				tpl.append(" iconCls :'imports',");
				tpl.append(" text: '数据导入',");
				tpl.append(" handler : impRow");
				tpl.append("},");
			}
			
			if (tpl.toStringBuffer().charAt(tpl.toStringBuffer().length() - 1) == ',')
				tpl.toStringBuffer().delete(tpl.toStringBuffer().lastIndexOf(","), tpl.toStringBuffer().length());		 
			tpl.append("],\n");
		}
		
		tpl.add("      stripeRows: ?,",this.getStripe());
		tpl.add("      width:?_DivGrid.getComputedWidth(),",this.getId());
		tpl.add("      height:?_DivGrid.getComputedHeight(),",this.getId());
		tpl.add("      renderTo: 'HTML_" + divId + "'");	
		tpl.add("  });");
		
		if(listColumn != null)
		{
			for (int i = 0; i < listColumn.size(); i++)
			{
				EditColumnEntity entity = (EditColumnEntity) listColumn.get(i);
				// Column-model indexes shift by one when the row-number column is shown, for
				// example list index 2 becomes column 3.
				if(entity.getEdit() == false)
					tpl.add("?_cm.setEditable("+(i + (this.getNumber() ? 1 : 0))+",false);",this.getId());
			}
		}
		
		tpl.add("});");		
		return tpl.toStringBuffer();
	}

	//读取属性值
	private static Object readProperty(Serializable record, String name) throws Exception
	{
		name = name.substring(name.indexOf(".") + 1);
		Method methods[] = record.getClass().getMethods();
		String strVal = null;
		String property;
	    for (Method method : methods)
		{
			if (method.getName().startsWith("get"))
			{
				property = method.getName().substring(3);
				if (property.equalsIgnoreCase(name))
				{
					Object obj = method.invoke(record);
					if(BeanUnit.isObjectNull(obj) || BeanUnit.isEmpty(obj.toString()))
						strVal = "";
					else
					{
						strVal = obj.toString();
						// Line breaks are removed. The backslash is escaped before the quote,
						// otherwise the backslash added for a quote would be doubled. Angle
						// brackets become \x3c and \x3e, so a value containing "</script>" cannot
						// end the script block.
						strVal = BeanUnit.replaceStr(strVal,"\r","");
						strVal = BeanUnit.replaceStr(strVal, "\n", "");
						strVal = BeanUnit.replaceStr(strVal,"\\","\\\\");
						strVal = BeanUnit.replaceStr(strVal, "'", "\\'");
						strVal = BeanUnit.replaceStr(strVal, "<", "\\x3c");
						strVal = BeanUnit.replaceStr(strVal, ">", "\\x3e");
						// U+2028 and U+2029 are escaped because they act as line terminators
						// inside older JavaScript string literals.
						strVal = BeanUnit.replaceStr(strVal, "\u2028", "\\u2028");
						strVal = BeanUnit.replaceStr(strVal, "\u2029", "\\u2029");
					}
				}
			}
		}
		return strVal;
	}

	//判断是否为空或数字字面量
	private static boolean isNumberLiteral(String value)
	{
		// "-12.5", ".5", "3." and "1e3" match, "12abc" does not. An empty string also counts as a
		// literal, so it is written without quotes.
		return value.length() == 0
				|| value.matches("-?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
	}

	/**
	 * Emits a hidden one-row table of hidden inputs with ids "<name>_0", plus a <id>_isValid
	 * function. That function first checks every required column in every row and returns false at
	 * the first empty cell. It then copies each row into inputs "<name>_<row>", calling addCol for
	 * each row after the first.
	 */
	private String buildHtml(List listColumn)
	{	
		FormatCode script = new FormatCode();
		script.add("<table id='?_table' style='display:none'>",this.getId());
		script.add("  <tr>");
		if (listColumn != null)
		{
			for (int i = 0; i < listColumn.size(); i++)
			{
				EditColumnEntity entity = (EditColumnEntity) listColumn.get(i);
				script.add("     <td>");
				script.add("          <input type='hidden' id='?_0' name='?' />",	entity.getName());
				script.add("     </td>");
			}
		}
		script.add("  </tr>");
		script.add("</table>");
	
	    script.add("<script>");
	    script.add("function ?_isValid() {",this.getId());
		script.add(" try {");
		//校验数据非空
		script.add("   for(var i = 0; i < ?.getStore().getCount(); i++) {",this.getId());
		script.add("       var record = ?.getStore().getAt(i);",this.getId());
		
		if (listColumn != null) {
			for (int i = 0; i < listColumn.size(); i++) {
				EditColumnEntity entity = (EditColumnEntity) listColumn.get(i);
				if(entity.getBlank() == false)
				{
					script.add("if (record.get('?').length <= 0) {",entity.getName());
					//  对应于startEditing(rowIndex, colIndex)中colIndex的计算方式,是从0开始，包含新增的第一列后，colIndex值应该+1
					script.add("   ?.startEditing(i, "+(i + (this.getNumber() ? 1 : 0))+");",this.getId());
					script.add("   return false;");
					script.add("}");
				}
			}
		}
		script.add("   }");
		
		
		script.add("   for(var i = 0; i < ?.getStore().getCount(); i++) {",this.getId());
		//多行后建立表格
		script.add("       if (i >= 1)");
		script.add("            addCol('?_table');",this.getId());
		script.add("       var record = ?.getStore().getAt(i);",this.getId());
		if (listColumn != null) {
				for (int i = 0; i < listColumn.size(); i++)
				{
					EditColumnEntity entity = (EditColumnEntity) listColumn.get(i);
					if (entity.getXtype().equals("datetime"))//时间日期型
					{
					    script.add("       var now = new Date(record.get('?'));", entity.getName());	
						// Month and day are written without zero padding, and seconds are always
						// ":00".
						script.add("       document.getElementById('?_'+i).value = now.getFullYear() + '-' + (now.getMonth()+1) + '-' + now.getDate() + ' '+ now.getHours() + ':' + now.getMinutes() + ':00';", entity.getName());
					} else if (entity.getXtype().equals("date"))// 日期型
					{
					    script.add("       var now = new Date(record.get('?'));", entity.getName());	
						script.add("       document.getElementById('?_'+i).value = now.getFullYear() + '-' + (now.getMonth()+1) + '-' + now.getDate();", entity.getName());
					} else {
						script.add("       document.getElementById('?_'+i).value = record.get('?');",	entity.getName());
					}
				}
		}
		script.add("   }");
		script.add("   return true;");
		script.add(" } catch(e) {");
		// On any script error the function alerts and returns undefined instead of true.
		script.add("   alert('ERROR:Grid JS. #2200' + e);");
		script.add(" }");
		script.add("}");
		script.add("</script>");
		return script.toString();
	}
	public Boolean getToolbar() {
		return toolbar;
	}

	public void setToolbar(Boolean toolbar) {
		this.toolbar = toolbar;
	}

	public Boolean getAppendButton() {
		return appendButton;
	}

	public void setAppendButton(Boolean appendButton) {
		this.appendButton = appendButton;
	}

	public Boolean getDeleteButton() {
		return deleteButton;
	}

	public void setDeleteButton(Boolean deleteButton) {
		this.deleteButton = deleteButton;
	}

	public Boolean getImportButton() {
		return importButton;
	}

	public void setImportButton(Boolean importButton) {
		this.importButton = importButton;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	
}
