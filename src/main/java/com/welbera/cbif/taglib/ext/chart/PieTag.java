/*
 * Renders an Ext pie chart from a JSP tag. At end tag it first resolves an indexed collection by
 * name from the transaction context, or from a scoped context, when none was given directly.
 * buildData then turns either that collection or the plain string list into caption/total objects.
 * The tag writes an empty SPAN to the page and stores a script in the request that builds a
 * JsonStore from those objects and renders the chart into the SPAN. The collection is used
 * whenever it is set, and the list is used only when it is not.
 */
package com.welbera.cbif.taglib.ext.chart;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.taglib.ext.base.SimpleInputBaseTag;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;
import com.welbera.cbif.util.ContextUtil;
import com.welbera.cbif.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;

/**
 * 饼状图标签
 */
public class PieTag extends SimpleInputBaseTag{

	//ID
	private String id;
	
	//数值||数组
	private List list;

	//高
	private Integer height;
	
	//位置：left, top, bottom, right
	private String align;
	
	//数据的标识段
	private String fieldName;	
	
	public PieTag() {
		
		// These defaults give a 400 by 400 chart with the legend at the bottom; all data sources
		// start empty, so with nothing set buildData yields an empty data array.
		this.setWidth("400");
		height = 400;
		align = "bottom";
		fieldName = null;
		this.setDataName(null);
		this.setIcoll(null);
		this.setIcollName(null);
		this.setList(null);
	}
	
	public void initContext(){
		// There is nothing to resolve when neither a collection name nor a collection object is
		// given; the chart then falls back to the list.
		if(StringUtil.isNullorEmpty(this.getIcollName()) && this.getIcoll() == null ) {
			return;
		}
		IndexedCollection icoll = null;
		// When only the object is given, its name is copied into icollName; the check above
		// guarantees getIcoll() is non-null here.
		if(StringUtil.isNullorEmpty(this.getIcollName()) ) {
			this.setIcollName(this.getIcoll().getName());
		}
		if(this.getIcoll() == null ){
			//如果未指定数据集对象，则根据参数从当前业务数据集中查找
			if(transCtx == null){
				// Without a transaction context there is nowhere to look the name up, so icoll
				// stays null.
				return;
			}
			try {
				// With no scope, the name is looked up directly in the transaction context; an
				// element that is not an IndexedCollection is ignored and leaves icoll null.
				if(StringUtil.isNullorEmpty(this.getScope())){
					DataElement elem = transCtx.getElementAt(this.getIcollName());
					if(IndexedCollection.class.isInstance(elem)){
						icoll = (IndexedCollection)elem;
						this.setIcoll(icoll);
					}
				}else {
					//如果指定了作用域，取该作用域的执行上下文的数据集
					KeyedCollection dataset = null;
					try {
						// Any failure to reach the scoped context ends resolution quietly, leaving
						// icoll null.
						dataset = ContextUtil.getContextByType(transCtx, this.getScope()).getDataCollection();
					} catch (Exception e) {
						return;
					}
					DataElement elem = dataset.getElementAt(this.getIcollName());
					if(IndexedCollection.class.isInstance(elem)){
						icoll = (IndexedCollection)elem;
						this.setIcoll(icoll);
					}
				}
			} catch (ETPObjectNotFoundException e) {
				// A missing element is not treated as an error; the chart is then drawn from the
				// list, or with no data.
				return;
			}
		}
	}
	
	/**
	 * 拼装数据
	 */
	private String buildData(){
		// Returns the inner text of a JavaScript array literal: list ["A:10","B:20"] gives
		// {caption:'A',total:10},{caption:'B',total:20}, and with both sources absent it returns
		// an empty string.
		if(this.getList() == null && this.getIcoll() == null){
			return "";
		}
		StringBuffer buff = null;
		if(this.getIcoll() != null){
			// Both the caption field (dataName) and the numeric field (fieldName) are needed to
			// read records; if either is missing, no data is produced even though a collection
			// exists.
			if(StringUtil.isNullorEmpty(this.getDataName()) ||
					StringUtil.isNullorEmpty(this.getFieldName())){
				return "";
			}
			buff = new StringBuffer();
			// An ETPException stops the loop, and the objects appended before it are returned.
			try{	
				for (int i = 0; i < this.getIcoll().size(); i++) {
					// Each element is cast to KeyedCollection; the total value is inserted as is,
					// so it must already be a valid JavaScript literal such as a number.
					KeyedCollection kColl = (KeyedCollection)this.getIcoll().getElementAt(i);
					// A comma is added only before the second and later objects, so the array
					// never starts with a separator.
					if(buff.length() == 0){
						buff.append("{caption:'"+escapeJs(kColl.getValueAt(this.getDataName()))+"',total:"+kColl.getValueAt(this.getFieldName())+"}");
					}else{
						buff.append(",{caption:'"+escapeJs(kColl.getValueAt(this.getDataName()))+"',total:"+kColl.getValueAt(this.getFieldName())+"}");
					}
				}
			}catch(ETPException e){
			}
		}else{
			if(list != null){
				buff = new StringBuffer();
				for(String s:(List<String>)list){
					// The entry is split on every colon: "A:10" gives caption A and total 10; an
					// entry with no colon makes datas[1] throw, and any text after a second colon
					// is dropped.
					String[] datas = s.split(":");
					if(buff.length() == 0){
						buff.append("{caption:'"+escapeJs(datas[0])+"',total:"+datas[1]+"}");
					}else{
						buff.append(",{caption:'"+escapeJs(datas[0])+"',total:"+datas[1]+"}");
					}
				}
			}
		}
		return buff.toString();
	}
	
	/**
	 * 转义为单引号JS字符串内容
	 */
	private static String escapeJs(Object value){
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': out.append("\\\\"); break;
				case '\'': out.append("\\'"); break;
				case '"': out.append("\\\""); break;
				// Angle brackets are written as unicode escapes, so no literal tag such as
				// </script> appears in the generated script text.
				case '<': out.append("\\u003C"); break;
				case '>': out.append("\\u003E"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				// U+2028 and U+2029 count as line terminators in older JavaScript engines and
				// would break a single-quoted string literal.
				case '\u2028': out.append("\\u2028"); break;
				case '\u2029': out.append("\\u2029"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	@Override
	public int doEndTag() throws JspException {
		// initContext reads transCtx, so the context is set up first.
		initTransCtx();
		this.initContext();
		FormatCode js = new FormatCode();
		js.add("Ext.chart.Chart.CHART_URL = jsPath + '/ext3/upload/chart/charts.swf'");
		// The id names both the EXT_ variable and the HTML_ SPAN written below, so it must be
		// usable inside a JavaScript identifier.
		js.add("var EXT_?;", this.getId());
		js.add("Ext.onReady(function(){");
		js.add("    EXT_? = new Ext.chart.PieChart({", this.getId());
		js.add("          id:'?', ", this.getId());
		js.add("          store:new Ext.data.JsonStore({");
		js.add("             fields: ['caption', 'total'],");
		// buildData runs here, after initContext, so a collection resolved by name is included.
		js.add("             data:   ["+this.buildData()+"]");
		js.add("          }),");
		js.add("          chartStyle: {");
		js.add("              padding: 10,");
		js.add("              animationEnabled: true,");
		js.add("              font: {");
		js.add("                  name: 'Tahoma',");
		js.add("                  color: 0x444444,");
		js.add("                  size: 11");
		js.add("              },");
		js.add("              dataTip: {");
		js.add("                  padding: 5,");
		js.add("                  font: {");
		js.add("                      name: 'Tahoma',");
		js.add("                      color: 0x15428B,");
		js.add("                      size: 11,");
		js.add("                      bold: true");
		js.add("                  }");
		js.add("              }");
		js.add("          },");
		// Height and width come from tag attributes and default to 400 in the constructor; align
		// becomes the legend position.
		js.add("          height: ?,", this.getHeight());
		js.add("          width: ?,", this.getWidth());
		js.add("          dataField: 'total',");
		js.add("          categoryField: 'caption',");
		js.add("          extraStyle:{");
		js.add("              legend:{");
		js.add("                  display: '?',", this.getAlign());
		js.add("                  padding: 5,");
		js.add("                  font:{");
		js.add("                     family: 'Tahoma',");
		js.add("                     size: 13");
		js.add("                  }");
		js.add("              }");
		js.add("          }");
		js.add("    });");
		js.add("    EXT_?.render(HTML_?);",this.getId());
		js.add("});");
		
		// The SPAN goes straight to the page output, while the script is saved in the request
		// instead of being written here; EXT_<id>.render looks up HTML_<id>, so both must use the
		// same id.
		ExtUnit unitExt = new ExtUnit(pageContext, pageContext.getOut());
		StringBuffer html = new StringBuffer();
		html.append("<SPAN ID = 'HTML_").append(this.getId()).append("'></SPAN>");
		unitExt.writeHTML(html.toString());
		unitExt.saveJavaScriptToRequest(js.toStringBuffer());
		return EVAL_PAGE;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}
