/*
 * Renders an indexed collection of keyed records as an HTML table with sortable headers, striped
 * rows, and optional control, formatted, enum-mapped and operation cells, all driven by descriptor
 * strings set as tag attributes. doStartTag resolves the collection: either it is given directly,
 * or it is looked up by name in the transaction context or in a scoped context's data collection.
 * doEndTag checks the shape of every descriptor, then calls getHtmlStr. getHtmlStr parses each
 * descriptor into parallel arrays, where a column number and its parsed parts share an index, and
 * appends the table, CSS and scripts to one buffer. Descriptor column numbers are 1-based while
 * the header and cell loops count from 0, so every lookup passes the loop index plus one to exist.
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.util.ContextUtil;
import com.welbera.cbif.util.StringUtil;
import com.welbera.cbif.util.taglib.TaglibUtil;
import com.welbera.cbif.util.taglib.enumClass.EnumBranchLevel;
import com.welbera.cbif.util.taglib.enumClass.EnumBranchType;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.jsp.JspException;

/**
 * <p/>
 * <p>Title: ETable.java </p>
 * 
 * @description: 表格标签
 */

public class ETable extends ETPBaseTag {

	private static final long serialVersionUID = 1L;
	/**
	 * Type names read by formatData; number is compared ignoring case, date only exactly.
	 */
	public static final String FORMAT_TYPE_NUMBER = "number";
	public static final String FORMAT_TYPE_DATE = "date";
	/**
	 * 属性作用域
	 */
	private String scope = null;
	/***
	 * 数组集合对象
	 */
	private IndexedCollection icoll;
	/**
	 * 数组集合名称
	 */
	private String icollName;
	/***
	 * 表格id
	 */
	private String tableId;
	/**
	 * 表格样式
	 */
	private String style;
	/**
	 * 表头title字符串
	 */
	private String titleValue;
	/**
	 * 列的样式 TD元素的样式：cssClass 指定单元格的样式名称
	 */
	private String tdCssClass;
	/**
	 * 表头的行样式：class 用于指定样式名称
	 */
	private String titleClass;
	/**
	 * 单数行的背景色
	 */
	private String sBgColor = "#FFFFFF";
	/**
	 * 双数行的背景色
	 */
	private String dBgColor = "#ecf6fc";
	/**
	 * 鼠标经过单元格的背景色
	 */
	private String mouseOnColor = "#DEF2FF";
	/**
	 * TR 元素的样式名称 class指定样式名
	 */
	private String trCss = "trCss";
	/**
	 * 指定要显示的列
	 */
	private String colIds;
	/**
	 * 指定该单元格的格式类型
	 */
	private String format;
	/**
	 * 指定排序类型
	 */
	private String sortType;
	/**
	 * 指定控件类型
	 */
	private String ctrEvent;
	/**
	 * 排序类型的哪几列具体排序类型
	 */
	private int[] sortTypeCol;
	/**
	 * Sort type text for the column at the same index in sortTypeCol; both arrays are filled from
	 * the same sortType items, so their lengths match.
	 */
	private String[] sortValue;
	/**
	 * 格式化类型的哪几列 具体格式化的样子
	 */
	private int[] formatCol;
	/**
	 * formatCol, formatType and formatReg are parallel: entry i of each comes from the i-th
	 * '/'-separated item of format.
	 */
	private String[] formatType;
	private String[] formatReg;
	/**
	 * 控件类型的哪几列 具体控件类型的样子 以及事件 和 回显 依赖字段
	 */
	private int[] ctrCol;
	/**
	 * ctrCol, ctrType, ctrValue and event are parallel arrays taken from the four '_' parts of
	 * each '/'-separated ctrEvent item.
	 */
	private String[] ctrType;
	private String[] ctrValue;
	private String[] event;
	/**
	 * 操作栏 控件类型 如button类型对应集合字段
	 */
	private String operateCol;

	/**
	 * 生成的html字符串
	 */
	private StringBuffer html;
	/**
	 * 枚举类型 支持枚举类型 字段以及对应枚举类 用,分开 格式为 字段_枚举类名 例子 enumType="2_enumBranchLevel,3_enumBranchType"
	 */
	private String enumType;
	/**
	 * Column numbers and enum names parsed from enumType by enumCol and enumClasses; index i of
	 * both comes from the same item.
	 */
	private int[] enumCol;
	private String[] enumClasses;

	/**
	 * 表格中td标签可以设置的属性 eg：align valign width 等属性 多个用,分开
	 */

	private String tdValue;

	public String getTdValue() {
		return tdValue;
	}

	public void setTdValue(String tdValue) {
		this.tdValue = tdValue;
	}

	public String getEnumType() {
		return enumType;
	}

	public void setEnumType(String enumType) {
		this.enumType = enumType;
	}

	/** constructor */
	public ETable() {
		super();
	}

	/**
	 * 起始标签
	 */
	public int doStartTag() throws JspException {
		// 在标签操作前先获取上下文
		initTransCtx();
		// With neither a name nor a collection there is nothing to show, so the body is skipped;
		// doEndTag repeats this check.
		if (StringUtil.isNullorEmpty(this.getIcollName()) && this.getIcoll() == null) {
			return SKIP_BODY;
		}
		if (StringUtil.isNullorEmpty(this.getTitleValue())) {
			return SKIP_BODY;
		}
		// 确定数组集合名
		if (StringUtil.isNullorEmpty(this.getIcollName())) {
			// Only the name is taken from the given collection; the collection itself is kept.
			this.icollName = getIcoll().getName();
		}
		// 确定数组集合对象
		if (this.getIcoll() == null) {
			// Name lookup needs the transaction context prepared by initTransCtx; without it the
			// body is skipped.
			if (transCtx == null) {
				return SKIP_BODY;
			}
			try {
				DataElement de;
				// Without a scope the name is resolved in the transaction context itself. Only an
				// IndexedCollection is stored, and setIcoll also clears icollName, so afterwards
				// the collection alone identifies the data.
				if (StringUtil.isNullorEmpty(this.getScope())) {
					de = transCtx.getElementAt(this.getIcollName());
					if (IndexedCollection.class.isInstance(de)) {
						this.setIcoll((IndexedCollection) de);
					}
					return EVAL_BODY_INCLUDE;
				} else {
					// With a scope, ContextUtil picks the context for that scope and the name is
					// resolved in its data collection; any failure getting that context skips the
					// body.
					KeyedCollection kCol;
					try {
						kCol = ContextUtil.getContextByType(this.transCtx, this.getScope()).getDataCollection();
					} catch (Exception e) {
						return SKIP_BODY;
					}
					de = kCol.getElementAt(this.getIcollName());
					if (IndexedCollection.class.isInstance(de)) {
						this.setIcoll((IndexedCollection) de);
					}
					return EVAL_BODY_INCLUDE;
				}
			} catch (ETPObjectNotFoundException e) {
				// A name not present in the chosen context skips the body.
				return SKIP_BODY;
			}
		} else {
			return EVAL_BODY_INCLUDE;
		}
	}

	/**
	 * 结束标签
	 */
	public int doEndTag() throws JspException {
		// Checks run in this order and the first failure returns pageOut's result instead of the
		// table: source, titles, title and column counts, then the shapes of sortType, ctrEvent,
		// operateCol and enumType.
		if (StringUtil.isNullorEmpty(this.getIcollName()) && getIcoll() == null) {
			return pageOut("icollName or Icoll", "");
		} else if (StringUtil.isNullorEmpty(this.getTitleValue()) || this.getTitleValue().split(",").length <= 0) {
			return pageOut("title", "");
		} else if (StringUtil.isNullorEmpty(colIds) || titleValue.split(",").length != colIds.split(",").length) {
			return pageOut("titleValue and colIds", "both of the length must be consistent!");
		}

		// sortType items are column-type pairs such as "1-int,3-Date".
		if (!StringUtil.isNullorEmpty(this.getSortType()) && !checkSortType(getSortType())) {
			return pageOut("sortType", "");
		}
		// ctrEvent items take the form column_type_valueField_event and are separated by '/'.
		if (!StringUtil.isNullorEmpty(this.getCtrEvent()) && !checkCtrEvent(getCtrEvent())) {
			return pageOut("ctrEvent", "the length is four!");
		}

		// Every '/'-separated operateCol item must split on '_' into exactly seven parts; because
		// trailing empty parts are dropped, the seventh part (the field list) must be non-empty.
		if (!StringUtil.isNullorEmpty(this.getOperateCol())) {
			String[] tmp = getOperateCol().split("/");
			for (int i = 0; i < tmp.length; i++) {
				String[] tem = tmp[i].split("_");
				if (tem.length != 7) {
					return pageOut("operateCol", "length is 7 !");
				}
			}
		}
		// Each enumType item must have the form column_enumName, e.g. "2_enumBranchLevel".
		if (!StringUtil.isNullorEmpty(this.getEnumType())) {
			String[] tmp = getEnumType().split(",");
			for (int i = 0; i < tmp.length; i++) {
				String[] tem = tmp[i].split("_");
				if (tem.length != 2) {
					return pageOut("enumType", "length must be 2 !");
				}
			}
		}

		// If getHtmlStr throws, nothing is written and the exception is swallowed; either way
		// EVAL_PAGE is returned and the page continues.
		try {
			outHtmlStr(getHtmlStr());
			html = null;
		} catch (Exception e) {

		}
		return EVAL_PAGE;
	}

	/**
	 * 完成表格的串流
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getHtmlStr() throws Exception {
		// A fresh buffer is started on each call, and everything below appends to it in page
		// order: id script, table, style, then behaviour scripts.
		html = new StringBuffer("");
		// The column count comes from the titles; colId is read with the same index, relying on
		// the equal-length check in doEndTag.
		String[] title = this.getTitleValue().split(",");
		int colNum = title.length;
		String[] colId = this.getColIds().split(",");
		// 格式化
		if (!StringUtil.isNullorEmpty(this.getFormat())) {
			// Each descriptor is parsed only when present. When it is absent the old array is left
			// as is, but every later lookup tests the descriptor string first, so such arrays are
			// not read.
			this.setFormatCol(formatCol(this.getFormat()));
			this.setFormatType(formatType(this.getFormat()));
			this.setFormatReg(formatReg(this.getFormat()));
		}

		// 枚举
		if (!StringUtil.isNullorEmpty(this.getEnumType())) {
			this.enumCol = enumCol(this.getEnumType());
			this.enumClasses = enumClasses(this.getEnumType());
		}

		// 排序
		if (!StringUtil.isNullorEmpty(this.getSortType())) {
			this.setSortTypeCol(sortCol(this.getSortType()));
			this.setSortValue(sortValue(this.getSortType()));
		}
		// 控件类型
		if (!StringUtil.isNullorEmpty(this.getCtrEvent())) {
			this.setCtrCol(ctrCol(this.getCtrEvent()));
			this.setCtrType(ctrType(this.getCtrEvent()));
			this.setEvent(event(this.getCtrEvent()));
			this.setCtrValue(ctrValue(this.getCtrEvent()));
		}
		// 表格样式
		if (StringUtil.isNullorEmpty(this.getCssClass())) {
			// cssClass comes from the base tag; these defaults match the class names defined in
			// the style block appended after the table.
			this.setCssClass("tableCss");
		}
		if (StringUtil.isNullorEmpty(this.getTitleClass())) {
			this.setTitleClass("titleCss");
		}
		// Without an id, one is built from the current time in milliseconds so the scripts below
		// can address this table.
		if (StringUtil.isNullorEmpty(this.getTableId())) {
			this.setTableId("tableId" + (new Date()).getTime());
		}
		// 当该表格是列可移动的情况下，需要获取id名称
		html.append("<script type=\"text/javascript\">\n").append("var tableId;\n").append("function getTableId(obj){\n")
				.append("tableId=obj.id;\n}\n").append("</script>");
		// On mouseover, getTableId records which table the pointer is over in the page-wide
		// tableId variable.
		html.append("<table ").append("onmouseover=\"getTableId(this)\"  ").append("width=\"90%\" ")
				.append("cellspacing=\"0\" ").append("cellpadding=\"0\" ").append(" class=\"").append(this.getCssClass())
				.append("\"  id=\"").append(this.getTableId()).append("\"").append("  style=\"").append(this.getStyle()).append("\"").append(">\n")
				.append("<thead>\n<tr  class=\"").append(this.getTitleClass()).append("\">\n");

		// title
		for (int i = 0; i < colNum; i++) {
			html.append("<th ");
			// Each header calls sortAble with the table id and the 0-based column index, adding
			// the normalised type when sortType lists that column. With "1-int,3-Date", header 0
			// gets 'int', header 2 gets 'date' and header 1 gets none. bindEvent then runs again
			// so the stripes follow the rows' new positions.
			if (StringUtil.isNullorEmpty(this.getSortType())) {
				html.append("onclick=\"").append("sortAble('").append(this.getTableId()).append("',").append(i).append(");").append("bindEvent('"+this.getTableId()+"')").append("\"");
			} else {

				int cons;
				if ((cons = exist(sortTypeCol, i + 1)) != -1) {
					html.append("onclick=\"").append("sortAble('").append(this.getTableId()).append("',").append(i)
							.append(",'").append(transUpperAndLower(sortValue[cons])).append("');")
							.append("bindEvent('"+this.getTableId()+"')").append("\"");
				} else {
					html.append("onclick=\"").append("sortAble('").append(this.getTableId()).append("',").append(i)
							.append(");").append("bindEvent('"+this.getTableId()+"')").append("\"");
				}

			}
			html.append("  style=\"cursor:pointer\">").append(!StringUtil.isNullorEmpty(title[i]) ? title[i] : "&nbsp;")
					.append("</th>\n");
		}
		// 操作列表头
		if (!StringUtil.isNullorEmpty(this.getOperateCol())) {
			// The operations header is added only when operateCol is set, matching the extra cell
			// each row gets below.
			html.append("<th style=\"cursor:pointer\">").append("操&nbsp;作").append("</th>");
		}
		html.append("</tr>\n</thead>\n<tbody>\n");
		// body
		for (int i = 0; i < icoll.size(); i++) {
			// Every body row gets the trCss class and the mouse handlers for dragging rows.
			html.append("<tr class=\"").append(this.getTrCss()).append("\"  ")
			// 鼠标拖动移动行位置
					.append(
							"onmousedown=\"MouseDownToMove(this)\" onmousemove=\"MouseMoveToMove(this)\" onmouseup=\"MouseUpToMove(this)\"")

					.append(">");
			// Each element is cast to KeyedCollection; a field missing from the record shows an
			// error text in its cell instead of failing the whole table.
			KeyedCollection kcol = (KeyedCollection) icoll.getElementAt(i);
			String value = null;
			for (int j = 0; j < colNum; j++) {
				try {
					value = (String) kcol.getValueAt(colId[j]);
				} catch (Exception e) {
					value = "error:not find " + colId[j] + "'s value.";
				}
				StringBuffer attribute = new StringBuffer("");
				// 判断是否有td标签属性
				if (!StringUtil.isNullorEmpty(this.getTdValue())) {
					// tdValue lists field names that also serve as td attribute names. For tdValue
					// "align" and a record whose align field is "left", the cell gets
					// align="left"; empty or missing fields add no attribute.
					String[] tdArry = this.getTdValue().split(",");
					for (int k = 0; k < tdArry.length; k++) {

						String tmpAttribue;
						try {
							tmpAttribue = getStringValue((String) kcol.getValueAt(tdArry[k]));
						} catch (Exception e) {
							tmpAttribue = "";
						}
						if (tmpAttribue != "") {
							attribute.append("  " + tdArry[k] + "=\"" + escapeHtml(tmpAttribue) + "\"  ");
						}
					}
				}

				// A cell is rendered by the first kind that matches, in this order: control,
				// format, enum, else the escaped raw value. A column listed in several descriptors
				// therefore uses only the first.
				int cons;
				String tmp = "";
				// 单元格中是控件类型
				if (!StringUtil.isNullorEmpty(this.getCtrEvent()) && exist(ctrCol, j + 1) != -1) {
					if ((cons = exist(ctrCol, j + 1)) != -1) {
						// 是否有已知值
						try {
							// The control's value comes from the record field named in the third
							// ctrEvent part; an empty part or a missing field leaves the value
							// empty.
							if (!StringUtil.isNullorEmpty(ctrValue[cons])) {
								tmp = String.valueOf((Object) kcol.getValueAt(ctrValue[cons]));
							}
						} catch (Exception e) {
							tmp = "";
						}
						// ctrEventType supplies the opening input tag, and the fourth part is
						// written unescaped as extra attributes. All controls in this table share
						// the name input followed by the table id.
						html.append("<td  " + attribute.toString() + ">").append(ctrEventType(ctrType[cons]))
								.append("  " + getStringValue(event[cons]))
								.append(" name=\"input" + this.tableId + "\"" + "  value=\"")
								.append(escapeHtml(getStringValue(tmp)) + "\"").append(">").append("</td>");
					} else {
						html.append("<td  " + attribute.toString() + ">").append("</td>");
					}

				}
				// 单元格中是数字类型或者日期时间类型
				else if (!StringUtil.isNullorEmpty(this.getFormat()) && exist(formatCol, j + 1) != -1) {
					// With format "3-number-#,##0.00", a third-column value of "1234.5" is shown
					// as "1,234.50".
					if ((cons = exist(formatCol, j + 1)) != -1) {
						html.append("<td   " + attribute.toString() + ">")
								.append(escapeHtml(formatData(formatType[cons], formatReg[cons], value))).append("</td>");
					} else {
						html.append("<td   " + attribute.toString() + ">").append(escapeHtml(value)).append("</td>");
					}
				}
				// 是否枚举类型
				else if (!StringUtil.isNullorEmpty(this.getEnumType()) && exist(enumCol, j + 1) != -1) {
					// The cell value is the key into the enum's map; enum names other than the two
					// handled here give an empty cell.
					if ((cons = exist(enumCol, j + 1)) != -1) {
						html.append("<td   " + attribute.toString() + ">");
						if (enumClasses[cons].equals("enumBranchLevel")) {
							html.append((String) EnumBranchLevel.toMap().get(value));
						} else if (enumClasses[cons].equals("enumBranchType")) {
							html.append((String) EnumBranchType.toMap().get(value));
						}
						html.append("</td>");
					}
				} else {
					html.append("<td   " + attribute.toString() + ">").append(escapeHtml(value)).append("</td>");
				}
			}
			// 操作列
			if (!StringUtil.isNullorEmpty(this.getOperateCol())) {
				html.append("<td  ");
				// Only the first item's seventh part is read: its comma-separated record fields
				// are copied as attributes onto the td, for any number of items.
				String[] temp = this.getOperateCol().split("/");
				String[] addColid = temp[0].split("_")[6].split(",");
				for (int i2 = 0; i2 < addColid.length; i2++) {
					try {
						value = (String) kcol.getValueAt(addColid[i2]);
					} catch (Exception e) {
						value = "error:not find " + addColid[i2] + "'s value";
					}
					html.append("   " + addColid[i2] + "=\"" + escapeHtml(value) + "\"   ");
				}
				html.append(">");
				// Item parts: 0 is the kind (button, anchor or img); 1 is the button label, link
				// href or image src; 2 is the anchor text; 3 is the CSS class, where "default"
				// maps to operateBottonClassCss for buttons; 4 is the onclick code; 5 set to "col"
				// adds a newline after a button or anchor. Any other kind emits a blank.
				for (int i2 = 0; i2 < temp.length; i2++) {
					String tem[] = temp[i2].split("_");
					html.append("&nbsp;&nbsp;");
					// For example, "button_Edit_x_default_edit(this)_col_id" yields a button
					// labelled Edit with class operateBottonClassCss, calling edit(this) on click,
					// followed by a newline.
					if ("button".equals(tem[0])) {

						html.append("<input type=\"button\" value=\"" + tem[1] + "\"").append(
								" class=\"" + (tem[3].equals("default") ? "operateBottonClassCss" : tem[3]) + "\"")
								.append(" onclick=\"" + tem[4] + "\"").append("/>");
						if ("col".equals(tem[5])) {
							html.append("\n");
						}

					} else if ("anchor".equals(tem[0])) {
						html.append("<a ").append(" href=\"" + tem[1] + "\"").append(" class=\"" + tem[3] + "\"")
								.append(" onclick=\"" + tem[4] + "\">").append(tem[2]).append("</a>");
						if ("col".equals(tem[5])) {
							html.append("\n");
						}

					} else if ("img".equals(tem[0])) {
						html.append("<img src=\"" + tem[1] + "\"").append(" onclick=\"" + tem[4] + "\"")
								.append("class=\"" + tem[3] + "\"/>");
					} else {
						html.append("&nbsp;");
					}
				}

				html.append("</td>");

			}

			html.append("</tr>\n");
		}
		// In bindEvent, tbody rows at even index get dBgColor and odd ones get sBgColor. On
		// mouseover, rowIndex also counts the header row, so tbody row 0 has rowIndex 1 (odd) and
		// gets dBgColor back on mouseout, matching its stripe.
		html.append("</tbody>\n</table>\n");

		// 表格样式style
		html.append("<style type=\"text/css\">\n")
				.append(".tableCss{\n width:100%;\n line-height:18px;\n BORDER: #008AD1 1px solid;\n background: #DEF2FF;\n border:1px solid #1e90ff;\n border-right:0;\n  text-align:center;\n font-size:12px;\n}\n")
				.append(".tableCss tr  td{\nborder-right:1px solid #239AEE;\nheight:24px;}")
				.append(".tableCss tr  th{border-right:1px solid #239AEE;\nheight:24px;}")
				.append(".trCss{\n \n height:24px;\n  border:1px solid #239AEE;\nheight:24px;\n}\n")
				.append(".titleCss{font-weight:bold;\nheight:27px;\ncolor:#0074AF;\ntext-align:center;\nfont-size:12px;\n}")
				.append(".trCss  td{\n border-right-style:1px solid green;\n  \n}\n")
				.append(".operateBottonClassCss {BORDER-RIGHT: #2C59AA 1px solid; PADDING-RIGHT: 2px; BORDER-TOP: #2C59AA 1px solid; "
						+ "PADDING-LEFT: 2px; FONT-SIZE: 12px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#ffffff, "
						+ "EndColorStr=#C3DAF5); BORDER-LEFT: #2C59AA 1px solid; CURSOR: hand; COLOR: black; PADDING-TOP: 2px; BORDER-BOTTOM: #2C59AA 1px solid;\n}\n")
				.append("</style> ");

		// 排序脚本
		html.append(TaglibUtil.sortJavaScript());

		// 隔行变色及鼠标经过行变色
		html.append("<script type=\"text/javascript\">\n").append("var temColor;\n")
				.append("function  bindEvent(obj){\n")
				.append(
						"var tr=document.getElementById(obj).getElementsByTagName('tbody')[0].getElementsByTagName('tr');\n")
				.append("for(var i=0;i<tr.length;i++){\n").append("tr[i].style.position=\"relative\";\n")
				.append("if(i%2==0){tr[i].bgColor=\"" + this.getDBgColor() + "\";}\n")
				.append("else{tr[i].bgColor=\"" + this.getSBgColor() + "\";}\n")
				.append("tr[i].onmouseover=function(){if((this.rowIndex%2)!=0){\n")
				.append("temColor=\"" + this.getDBgColor() + "\";\n")
				.append("this.bgColor=\"" + this.getMouseOnColor() + "\";}\n")
				.append("else{temColor=\"" + this.getSBgColor() + "\";")
				.append("this.bgColor=\"" + this.getMouseOnColor() + "\"}}\n")
				.append("tr[i].onmouseout=function(){this.bgColor=temColor;}}}\n").append("</script>\n");

		// 表格隐藏列
		html.append(TaglibUtil.hiddenCols());
		// 表格列可拖动
		html.append(TaglibUtil.dragLineJs());

		// 页面加载时绑定行事件并初始化表格列
		html.append("<script type=\"text/javascript\">\n").append("function move(){\n")
				.append("bindEvent('" + this.getTableId() + "');\n")
				.append("var table = document.getElementById('" + this.getTableId() + "');\n")
				.append("var resizeTable = new tableGrid(table);\n").append("resizeTable.filterColumn();\n}\n")
				.append("(function(f){var p=window.onload;window.onload=function(){if(p){p();}f();};})(move);\n").append("</script>\n");
		// The move function is registered on window.onload after any earlier handler, so several
		// tables on one page each get their rows bound and columns set up.
		return html.toString();
	}

	/**
	 * 判断控件描述格式是否正确
	 * 
	 * @param temStr
	 * @return
	 */
	public boolean checkCtrEvent(String temStr) {

		// Each '/'-separated item must split on '_' into exactly four parts, and the first bad
		// item fails the whole descriptor. "2_checkbox_id_onclick=go()" passes; "2_text_name_"
		// fails because split drops the trailing empty part.
		boolean bool = true;
		String[] parent;
		String[] child;

		parent = temStr.split("/");

		for (int i = 0; i < parent.length; i++) {
			child = parent[i].split("_");
			if (child.length != 4) {
				bool = false;
				break;
			}
		}

		return bool;
	}

	/**
	 * 判断排序类型描述格式是否正确
	 * 
	 * @param temStr
	 * @return
	 */
	public boolean checkSortType(String temStr) {
		// Each ','-separated item must split on '-' into exactly two parts, e.g. "1-int". "1-"
		// gives one part and fails, which guarantees the '-' that sortCol and sortValue search
		// for.
		String[] par;
		String[] chi;

		boolean bool = true;
		par = temStr.split(",");
		for (int i = 0; i < par.length; i++) {
			chi = par[i].split("-");
			if (chi.length != 2) {
				bool = false;
				break;
			}
		}
		return bool;
	}

	/**
	 * 格式为:列-类型,列-类型，须解析列的位置
	 * 
	 * @param temStr
	 * @return
	 */
	public int[] sortCol(String temStr) {
		// The column number is the text before the first '-', so "3-Date" gives 3. A non-numeric
		// column throws NumberFormatException out of getHtmlStr.
		String[] par;
		par = temStr.split(",");
		int[] sortCols = new int[par.length];

		for (int i = 0; i < sortCols.length; i++) {
			sortCols[i] = Integer.parseInt(par[i].substring(0, par[i].indexOf("-")));
		}
		return sortCols;
	}

	/**
	 * 解析出排序的类型
	 * 
	 * @param temStr
	 * @return
	 */
	public String[] sortValue(String temStr) {
		// The type is everything after the first '-', so "3-Date" gives "Date", which
		// transUpperAndLower later normalises to "date".
		String[] par;
		par = temStr.split(",");
		String[] sortValues = new String[par.length];
		for (int i = 0; i < sortValues.length; i++) {

			sortValues[i] = par[i].substring(par[i].indexOf("-") + 1, par[i].length());
		}

		return sortValues;
	}

	/**
	 * 枚举类型描述(字段_枚举类型) 获取col集合
	 * 
	 * @param enumType
	 * @return
	 */
	public int[] enumCol(String enumType) {
		// The column number is the text before the first '_', so "2_enumBranchLevel" gives 2.
		String[] parent;
		parent = enumType.split(",");
		int[] enumCol = new int[parent.length];
		for (int i = 0; i < enumCol.length; i++) {
			enumCol[i] = Integer.parseInt(parent[i].substring(0, parent[i].indexOf("_")));
		}
		return enumCol;
	}

	/**
	 * 枚举类型描述(字段_枚举类型) 获取枚举类型集合
	 * 
	 * @param enumType
	 * @return
	 */
	public String[] enumClasses(String enumType) {
		// The name is the text after the first '_'. getHtmlStr compares it exactly, so
		// "2_EnumBranchLevel" matches neither handled name.
		String[] parent;
		parent = enumType.split(",");
		String[] temStr = new String[parent.length];
		for (int i = 0; i < temStr.length; i++) {
			temStr[i] = parent[i].substring(parent[i].indexOf("_") + 1, parent[i].length());
		}
		return temStr;
	}

	/**
	 * 判断格式化格式是否正确
	 * 
	 * @param temStr
	 * @return
	 */
	public boolean formatData(String temStr) {

		// Checks that each '/'-separated item splits on '-' into exactly three parts (column,
		// type, pattern); a pattern that itself contains '-' makes more parts and fails.
		boolean cons = true;
		String[] fatherNode;
		String[] childNode;

		fatherNode = temStr.split("/");
		int length = fatherNode.length;
		for (int i = 0; i < length; i++) {

			childNode = fatherNode[i].split("-");
			if (childNode.length != 3) {
				cons = false;
				break;
			}
		}
		return cons;
	}

	/**
	 * Maps null and empty to "" and returns any other value unchanged.
	 */
	public String getStringValue(String value) {
		if (!StringUtil.isNullorEmpty(value)) {
			return value;
		}
		return "";
	}

	/**
	 * Replaces &, <, >, double and single quotes with entities, so a value such as a"b is written
	 * as a&quot;b inside attribute quotes; null is returned as null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 将排序类型统一为小写形式 未知类型返回string
	 * 
	 * @param temStr
	 * @return
	 */
	public String transUpperAndLower(String temStr) {

		// Matches int, date and float ignoring case and returns the lower-case form; anything
		// else, such as "Text", becomes "string".
		if (temStr.equalsIgnoreCase("int")) {
			return "int";
		} else if (temStr.equalsIgnoreCase("date")) {
			return "date";
		} else if (temStr.equalsIgnoreCase("float")) {
			return "float";
		}
		return "string";
	}

	/**
	 * 设置控件所在的列
	 * 
	 * @param temStr
	 * @return
	 */
	public int[] ctrCol(String temStr) {
		// The column is part 0 of each item, parsed as an int; the sibling methods read parts 1 to
		// 3, which exist once checkCtrEvent has passed.
		String[] temArray;
		int[] ctrCols;
		temArray = temStr.split("/");
		ctrCols = new int[temArray.length];
		for (int i = 0; i < temArray.length; i++) {
			ctrCols[i] = Integer.parseInt(temArray[i].split("_")[0]);
		}

		return ctrCols;
	}

	/**
	 * 设置控件类型
	 * 
	 * @param temStr
	 * @return
	 */
	public String[] ctrType(String temStr) {
		// The control type is part 1, such as "checkbox".
		String[] ctrType;
		String[] temArray = temStr.split("/");

		ctrType = new String[temArray.length];
		for (int i = 0; i < ctrType.length; i++) {
			ctrType[i] = temArray[i].split("_")[1];
		}
		return ctrType;
	}

	/**
	 * 设置依赖控件的取值字段
	 * 
	 * @param temStr
	 * @return
	 */
	public String[] ctrValue(String temStr) {
		// Part 2 names the record field whose value fills the control.
		String[] ctrValue;
		String[] temArray = temStr.split("/");
		ctrValue = new String[temArray.length];

		for (int i = 0; i < temArray.length; i++) {
			ctrValue[i] = temArray[i].split("_")[2];
		}
		return ctrValue;
	}

	/**
	 * 设置事件
	 * 
	 * @param temStr
	 * @return
	 */
	public String[] event(String temStr) {
		// Part 3 is copied unchanged into the input tag, such as onclick=go().
		String[] event;
		String[] temArray = temStr.split("/");
		event = new String[temArray.length];

		for (int i = 0; i < temArray.length; i++) {
			event[i] = temArray[i].split("_")[3];
		}
		return event;
	}

	/**
	 * 设置列位置
	 * 
	 * @param temStr
	 * @return
	 */
	public int[] formatCol(String temStr) {
		// The column is the text before the first '-', so "3-number-#,##0.00" gives 3.
		String[] parent;
		int[] formatCol;
		parent = temStr.split("/");
		formatCol = new int[parent.length];
		for (int i = 0; i < parent.length; i++) {
			formatCol[i] = Integer.parseInt(parent[i].substring(0, parent[i].indexOf("-")));
		}
		return formatCol;
	}

	/**
	 * 设置格式化数据类型 如数字 或者日期
	 * 
	 * @param temStr
	 * @return
	 */
	public String[] formatType(String temStr) {
		// The type lies between the first and last '-', so "3-number-#,##0.00" gives "number".
		String[] parent;
		String[] formatType;
		parent = temStr.split("/");

		formatType = new String[parent.length];
		for (int i = 0; i < formatType.length; i++) {

			formatType[i] = parent[i].substring(parent[i].indexOf("-") + 1, parent[i].lastIndexOf("-"));
		}

		return formatType;
	}

	/**
	 * 设置具体的格式化
	 * 
	 * @param temStr
	 * @return
	 */
	public String[] formatReg(String temStr) {
		// The pattern is everything after the last '-', so "3-number-#,##0.00" gives "#,##0.00";
		// because the last '-' is used, the pattern itself cannot contain '-'.
		String[] parent;
		String[] formatReg;
		parent = temStr.split("/");
		formatReg = new String[parent.length];
		for (int i = 0; i < formatReg.length; i++) {

			formatReg[i] = parent[i].substring(parent[i].lastIndexOf("-") + 1, parent[i].length());
		}
		return formatReg;
	}

	/**
	 * 判断某个int数字是否存在 存在返回位置 否则 返回－1
	 * 
	 * @param nameStr
	 * @param s
	 * @return
	 */
	public int exist(int[] nameStr, int s) {
		// A linear scan that returns the first matching index, so with a repeated column number
		// the earliest item wins; it returns -1 when the number is absent. Callers use the index
		// to read the parallel arrays.
		for (int i = 0; i < nameStr.length; i++) {
			if (s == nameStr[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 获取格式化后的值 可格式化数字或者日期
	 * 
	 * @param cons
	 * @param temStr
	 * @param value
	 * @return
	 */
	public String formatData(String cons, String temStr, String value) {

		// For number, the value is parsed as a double and formatted with the pattern through
		// DecimalFormat. For date, Timestamp.valueOf parses the value, which must be in JDBC
		// timestamp text form, and SimpleDateFormat formats it. On failure the cell shows the
		// exception message. Any other type, including "Date" in another case, returns "".
		if (FORMAT_TYPE_NUMBER.equalsIgnoreCase(cons)) {

			try {
				DecimalFormat df = new DecimalFormat();
				String numberRegular = temStr;
				df.applyPattern(numberRegular);
				value = df.format(Double.parseDouble(value));
			} catch (Exception e) {
				value = e.getMessage();
			}
		} else if (FORMAT_TYPE_DATE.equals(cons)) {
			try {
				Timestamp timestamp = Timestamp.valueOf(value);
				SimpleDateFormat df = new SimpleDateFormat(temStr);
				value = df.format(timestamp);
			} catch (Exception e) {
				value = e.getMessage();
			}
		} else {
			return "";
		}

		return value;
	}

	/**
	 * 判断字符串 是否为数字型
	 * 
	 * @param temStr
	 * @return
	 */
	public int isNumber(String temStr) {
		// Returns 99 when the text parses as an int and 98 otherwise.
		int cons = 99;
		try {
			Integer.parseInt(temStr);
		} catch (NumberFormatException e) {
			cons = 98;
		}
		return cons;
	}

	/**
	 * 判断控件的类型
	 * 
	 * @param temStr
	 * @return
	 */
	public String ctrEventType(String temStr) {
		// Emits an unclosed input opening tag when the lower-cased type occurs anywhere in this
		// joined list, so "Checkbox" matches while keeping its own case in the attribute;
		// otherwise it returns "".
		String systemCtrType = "radiocheckboxtextbuttonsubmitresetfileimghidden";
		if (systemCtrType.indexOf(temStr.toLowerCase()) != -1) {
			return "<input type=\"" + temStr + "\"";
		}
		return "";
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public IndexedCollection getIcoll() {
		return icoll;
	}

	/**
	 * Setting the collection clears the name, and setIcollName clears the collection, so only the
	 * last-set source is kept.
	 */
	public void setIcoll(IndexedCollection icoll) {
		this.icoll = icoll;
		this.icollName = null;
	}

	public String getIcollName() {
		return icollName;
	}

	public void setIcollName(String icollName) {
		this.icollName = icollName;
		this.icoll = null;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getTitleValue() {
		return titleValue;
	}

	public void setTitleValue(String titleValue) {
		this.titleValue = titleValue;
	}

	public String getTdCssClass() {
		return tdCssClass;
	}

	public void setTdCssClass(String tdCssClass) {
		this.tdCssClass = tdCssClass;
	}

	public String getTitleClass() {
		return titleClass;
	}

	public void setTitleClass(String titleClass) {
		this.titleClass = titleClass;
	}

	public String getSBgColor() {
		return sBgColor;
	}

	public void setSBgColor(String bgColor) {
		sBgColor = bgColor;
	}

	public String getDBgColor() {
		return dBgColor;
	}

	public void setDBgColor(String bgColor) {
		dBgColor = bgColor;
	}

	public String getMouseOnColor() {
		return mouseOnColor;
	}

	public void setMouseOnColor(String mouseOnColor) {
		this.mouseOnColor = mouseOnColor;
	}

	public String getTrCss() {
		return trCss;
	}

	public void setTrCss(String trCss) {
		this.trCss = trCss;
	}

	public String getColIds() {
		return colIds;
	}

	public void setColIds(String colIds) {
		this.colIds = colIds;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	public String getCtrEvent() {
		return ctrEvent;
	}

	public void setCtrEvent(String ctrEvent) {
		this.ctrEvent = ctrEvent;
	}

	public int[] getSortTypeCol() {
		return sortTypeCol;
	}

	public void setSortTypeCol(int[] sortTypeCol) {
		this.sortTypeCol = sortTypeCol;
	}

	public String[] getSortValue() {
		return sortValue;
	}

	public void setSortValue(String[] sortValue) {
		this.sortValue = sortValue;
	}

	public int[] getFormatCol() {
		return formatCol;
	}

	public void setFormatCol(int[] formatCol) {
		this.formatCol = formatCol;
	}

	public String[] getFormatType() {
		return formatType;
	}

	public void setFormatType(String[] formatType) {
		this.formatType = formatType;
	}

	public String[] getFormatReg() {
		return formatReg;
	}

	public void setFormatReg(String[] formatReg) {
		this.formatReg = formatReg;
	}

	public int[] getCtrCol() {
		return ctrCol;
	}

	public void setCtrCol(int[] ctrCol) {
		this.ctrCol = ctrCol;
	}

	public String[] getCtrType() {
		return ctrType;
	}

	public void setCtrType(String[] ctrType) {
		this.ctrType = ctrType;
	}

	public String[] getCtrValue() {
		return ctrValue;
	}

	public void setCtrValue(String[] ctrValue) {
		this.ctrValue = ctrValue;
	}

	public String[] getEvent() {
		return event;
	}

	public void setEvent(String[] event) {
		this.event = event;
	}

	public String getOperateCol() {
		return operateCol;
	}

	public void setOperateCol(String operateCol) {
		this.operateCol = operateCol;
	}
}
