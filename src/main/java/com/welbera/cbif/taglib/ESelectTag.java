/*
 * Renders an HTML select whose options come from the rows of an indexed collection, followed by
 * any options written in the tag body. doStartTag resolves the collection from the transaction
 * context, either directly by name or through the data collection of the context chosen by scope,
 * and always buffers the body. doEndTag validates condition, displayValueStyle and defaultValue.
 * buildSelect then filters each row by the condition rules, builds the option value from
 * valueFields joined by valueSeparator, marks the row that matches defaultValue as selected and
 * escapes the shown text. A validation failure writes a red message and stops the rest of the
 * page.
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.util.ContextUtil;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class ESelectTag extends ETPBaseTag {

	private static final long serialVersionUID = 5208326854196233244L;

	private String selectName;

	/**
	 * The setters of icollName and icoll clear each other, so only the last one set is used as the
	 * source; doStartTag fills in the other.
	 */
	private String icollName;
	
	private IndexedCollection icoll;
	
	private String valueFields;
	
	/**
	 * Placed between the values of valueFields in each option value, never after the last one.
	 */
	private String valueSeparator = "/";
	
	private String displayValueStyle;
	
	private String scope = null;

	private String defaultValue = null;

	/**
	 * Rules separated by "/", each written as "operator,field,target" with operator max, min,
	 * equal or like, e.g. "min,amount,100/like,name,abc".
	 */
	private String condition = null;

	/**
	 * 
	 * 附加在最前面的选中项
	 */
	private String extOption = null;

	private String width = "auto";

	/**
	 * Written as the select's size attribute on every render.
	 */
	private int size = 1;

	public int doStartTag() throws JspException {
		this.initTransCtx();
		try {
			// The lookup runs only when a context exists and a name or collection was given; an
			// icoll set directly is used as is.
			if (transCtx!= null && (!StringUtil.isNullorEmpty(icollName) || this.getIcoll() != null)) {
				if (StringUtil.isNullorEmpty(icollName) ) {
					icollName = icoll.getName();
				} else if (icoll == null) {
					if (StringUtil.isNullorEmpty(scope)) {
						icoll = (IndexedCollection) transCtx.getElementAt(icollName);
					} else {
						// With a scope, the name is looked up in that context's data collection
						// instead of the transaction context itself; a value that is not an
						// IndexedCollection fails the cast and lands in the catch below.
						KeyedCollection context = ContextUtil.getContextByType(transCtx, getScope()).getDataCollection();
						Object obj = context.getElementAt(this.getIcollName());
						icoll = (IndexedCollection) obj;
					}
				}
			}
		} catch (Exception e) {
			// Failures are only reported here; icoll keeps its value and doEndTag decides what to
			// write.
			ETPConstance.sendMessageToMonitor("etp_taglib ESelectTag>>", e);
		}
		// The body is always buffered so buildSelect can append its literal options after the
		// generated ones.
		return EVAL_BODY_BUFFERED;
	}

	public int doAfterBody() throws JspException {
		return SKIP_BODY;
	}

	/* 结束标签标签 */
	public int doEndTag() throws JspException {
		// With neither a collection source nor body options there is nothing to render, so a
		// message is written and the page stops.
		if(StringUtil.isNullorEmpty(icollName) && icoll == null && (bodyContent == null || StringUtil.isNullorEmpty(bodyContent.getString()))){
			StringBuffer sb = new StringBuffer("");
			sb.append("<span><font color=\"red\">please define the [icoll/icollName] correctly or define the options</font></span>");
			try {
				pageContext.getOut().write(sb.toString());
			} catch (Exception e) {
				
			}
			return SKIP_PAGE;
		}
		if(this.icoll != null){
			//对condition的格式是否有误进行校验
			if(!StringUtil.isNullorEmpty(this.getCondition())){
				String[] conds = this.getCondition().split("/");	
				for(int i=0; i < conds.length; i++){
					// Each rule must split into exactly three comma parts, so "max,amount" fails
					// here; whether the target is numeric is only found out while rows are built.
					if(conds[i].split(",").length != 3) {
						return this.pageOut("condition", "please defined the condition conrectly!");
					}
					//取出condition的第一个字段
					String onecond = conds[i].split(",")[0];
					//如果condition的第一个字段不正确
					if(!(onecond.equals("max") || onecond.equals("min") || onecond.equals("equal") || onecond.equals("like"))) {
						return this.pageOut("condition", "the first element must be max or min or equal or like");
					}
				}
			}
			//对显示值格式进行校验
			if(StringUtil.isNullorEmpty(displayValueStyle)) {
				return this.pageOut("displayValueStyle", "it's mandatory!");
			}
			//对默认值的预编译，如果失败，就不能正确的构造出可用的jsp了
			try {
				// Placeholders in defaultValue are resolved against the context for scope before
				// rows are compared, and the resolved text replaces the field.
				defaultValue = ContextUtil.instantParmas(transCtx, scope, defaultValue);
			} catch (Exception e) {
				return this.pageOut("defaultValue", e.getMessage());
			}
		}
		
		try {
			pageContext.getOut().write(buildSelect());
		} catch (IOException e) {
		} catch (ETPException e) {
			// Any other ETPException raised while building rows is reported against
			// displayValueStyle and stops the page.
			return this.pageOut("displayValueStyle", e.getMessage());
		}
		
		return EVAL_PAGE;
	}

	private String buildSelect() throws ETPException {
		StringBuffer sb = new StringBuffer();
		sb.append("<select name=\"");
		sb.append(this.getSelectName());
		sb.append("\"");
		// Width is left out only when empty; otherwise the default "auto" or the set value is
		// written.
		if(!StringUtil.isEmpty(this.getWidth())){
			sb.append("  style=\"width:" + this.getWidth() + "\"");
		}
		sb.append("  size=\"" + this.getSize() + "\"");
		/**
		 * 添加onchange事件；
		 */
		this.preparedEventHtml(sb);		
		sb.append(">");
		// extOption comes first and carries the selected attribute, ahead of every generated
		// option.
		if (extOption != null) {
			sb.append("<option selected>");
			sb.append(extOption);
			sb.append("</option>");
		}
		if(this.icoll != null) {
			for (int i = 0; i < this.icoll.size(); i++) {				
				StringBuffer op = new StringBuffer("");				
				String displayvalue;
				try {
					KeyedCollection kcoll = (KeyedCollection) this.icoll.getElementAt(i);					
					if(!StringUtil.isNullorEmpty(this.getCondition())){						
						String[] conds = this.getCondition().split("/");						
						// All rules must hold: the first failing rule clears flag and the row is
						// skipped.
						Boolean flag = true;
						for(int j = 0; j < conds.length; j++){
							String[] detailedCond = conds[j].split(",");							
							try {								
								Object value = kcoll.getValueAt(detailedCond[1]);
								String key = detailedCond[0];	//key只有四种值max/min/equal/like
								// max keeps rows whose numeric value does not exceed the target:
								// "max,amount,100" drops a row with amount 150 and keeps one with
								// 100.
								if(key.equals("max")){									
									double targetvalue = Double.parseDouble(detailedCond[2]);									
									if(Double.parseDouble(value.toString()) > targetvalue){
										flag = false;										
										break;
									}
								}
								if(key.equals("min")){									
									double targetvalue = Double.parseDouble(detailedCond[2]);
									if(Double.parseDouble(value.toString()) < targetvalue){
										flag = false;
										break;
									}
								}
								if(key.equals("equal")){
									String targetvalue = detailedCond[2];
									if(!targetvalue.equals(value.toString())){
										flag = false;
										break;
									}
								}
								// like is a case-sensitive substring test: "like,name,ab" keeps
								// "cab".
								if(key.equals("like")){
									if(value.toString().indexOf(detailedCond[2]) == -1){
										flag = false;
										break;
									}
								}								
							} catch (Exception e) {
								// A missing field, a null value or non-numeric text for max or min
								// also skips the row instead of failing the page.
								System.err.println(e);
								flag = false;
								break;
							}
						}
						if(!flag) continue;
					}
					op.append("<option value=\"");					
					displayvalue = ContextUtil.instantParmas(kcoll, this.displayValueStyle);
					
					// Each field's value is escaped and joined: valueFields "code,name" with code
					// 01 and name A gives value "01/A". A missing field adds an empty string and a
					// null value adds nothing, but the separator is still written.
					String[] valueFieldsSplits = this.valueFields.split(",");
					for(int j = 0; j < valueFieldsSplits.length; j++){
						Object value;
						try {
							value = kcoll.getValueAt(valueFieldsSplits[j]);
						} catch (ETPObjectNotFoundException e) {
							value = "";
						}						
						if (value != null) {
							op.append(StringUtil.escapeSequenceOfHtml(value.toString()));
						}
						//最后一个字段后不加分隔符
						if(j != (valueFieldsSplits.length-1)){
							op.append(this.valueSeparator);
						}
					}
					
					try {
						String[] defaultvalueinstance = null ;
						if (!StringUtil.isNullorEmpty(this.defaultValue)) {
							// defaultValue is read as field=value or field='value': "code = '01'"
							// gives field "code" and value "01"; without a closing quote the value
							// runs to the end. Text without "=" selects no row.
							int index = this.defaultValue.indexOf("=");
							if (index != -1) {
								defaultvalueinstance = new String[2];
								defaultvalueinstance[0]=this.defaultValue.substring(0, index).trim();
								int indexof = this.defaultValue.indexOf("'",index);
								if (indexof != -1) {
									int closing = this.defaultValue.indexOf("'", indexof+1);
									defaultvalueinstance[1] = this.defaultValue.substring(indexof + 1 , closing == -1 ? this.defaultValue.length() : closing).trim();
								} else {
									defaultvalueinstance[1] = this.defaultValue.substring(index+1, this.defaultValue.length()).trim();
								}
							}
						}
						if (defaultvalueinstance!=null){							
							Object value = kcoll.getValueAt(defaultvalueinstance[0]);
							if(value == null) value = "";
							// The row's value, with null read as empty, is compared as a string,
							// so "1" does not match "01".
							if(value.toString().equals(defaultvalueinstance[1])){
								op.append("\" selected>");
							} else {
								op.append("\">");
							}
						}
						else {
							op.append("\">");
						}
					} catch (ETPObjectNotFoundException e) {
						// A row lacking the default field is written unselected.
						op.append("\">");
					}					
				} catch (ETPObjectNotFoundException e) {
					// A row whose lookup fails becomes an option valued with selectName that shows
					// the error text, and the loop moves on.
					String error = e.getMessage();				
					sb.append("<option value=\"");
					sb.append(this.getSelectName());
					sb.append("\">");
					sb.append(error);
					sb.append("</option>");
					continue;
				}				
				sb.append(op);
				sb.append(displayvalue == null ? null : StringUtil.escapeSequenceOfHtml(displayvalue));
				sb.append("</option>");
			}
		}
		// Body options follow the generated ones inside the same select.
		sb.append(bodyContent == null ? "" : bodyContent.getString());
		sb.append("</select>");
		return sb.toString();
	}

	public String getSelectName() {
		return selectName;
	}

	public void setSelectName(String selectName) {
		this.selectName = selectName;
	}

	public IndexedCollection getIcoll() {
		return icoll;
	}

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

	public String getValueFields() {
		return valueFields;
	}

	public void setValueFields(String valueFields) {
		this.valueFields = valueFields;
	}

	public String getValueSeparator() {
		return valueSeparator;
	}

	public void setValueSeparator(String valueSeparator) {
		this.valueSeparator = valueSeparator;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getDisplayValueStyle() {
		return displayValueStyle;
	}

	public void setDisplayValueStyle(String displayValueStyle) {
		this.displayValueStyle = displayValueStyle;
	}

	public String getExtOption() {
		return extOption;
	}

	public void setExtOption(String extOption) {
		this.extOption = extOption;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
