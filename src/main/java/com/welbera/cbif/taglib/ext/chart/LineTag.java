/*
 * Renders a line chart as ExtJS script from a JSP tag, following the same steps as the column
 * chart. doEndTag calls initContext to resolve the indexed collection, then fills a JsonStore with
 * records keyed y0, y1, and so on, taken from that collection or else from the colon-separated
 * list. buildSeries then adds one line per key after y0, using the title and series values that
 * doEndTag left behind. A single-field icoll record stores its value under y0 as a number instead
 * of a quoted x label.
 */
package com.welbera.cbif.taglib.ext.chart;

import com.welbera.cbif.etp.base.DataElement;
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
 * 折线图
 */

public class LineTag extends SimpleInputBaseTag {
	/**
	 * Shared by the global variable EXT_ plus the id, the chart id and the span HTML_ plus the id,
	 * which the render call looks up.
	 */
	private String id;
	private List list;// 默认参数
	private Integer height;// 默认参数
	private String align;// 默认参数
	/**
	 * Keys per record, including y0. It is written while the store is built and read by
	 * buildSeries; it stays 0 when no data row is processed.
	 */
	private int series;
	private String[] title;
	private String fieldNames;
	/**
	 * Comma-separated series labels; the icoll branch writes a store only when this has as many
	 * parts as fieldNames.
	 */
	private String fieldNamesDesc;

	public String getFieldNames() {
		return fieldNames;
	}

	public void setFieldNames(String fieldNames) {
		this.fieldNames = fieldNames;
	}

	public String getFieldNamesDesc() {
		return fieldNamesDesc;
	}

	public void setFieldNamesDesc(String fieldNamesDesc) {
		this.fieldNamesDesc = fieldNamesDesc;
	}

	/**
	 * Starts with width and height of 400, the legend at the bottom and no icoll or list.
	 */
	public LineTag() {
		super();
		super.setWidth("400");
		this.height = 400;
		this.align = "bottom";
		super.setIcoll(null);
		super.setIcollName(null);
		this.setList(null);
	}

	/**
	 * Fills icoll for doEndTag. It keeps an icoll that is already set, copying its name into
	 * icollName, or else finds the named element in transCtx or in the scoped context's data
	 * collection. Each early return leaves icoll null, which sends doEndTag to the list branch.
	 */
	public void initContext() {
		if (StringUtil.isNullorEmpty(this.getIcollName()) && this.getIcoll() == null) {
			return;
		}

		if (StringUtil.isNullorEmpty(this.getIcollName())) {
			this.setIcollName(this.getIcoll().getName());
		}

		if (this.getIcoll() == null) {
			if (transCtx == null) {
				return;
			}

			try {
				DataElement de;
				if (StringUtil.isNullorEmpty(this.getScope())) {
					de = transCtx.getElementAt(this.getIcollName());
					if (IndexedCollection.class.isInstance(de)) {
						this.setIcoll((IndexedCollection) de);
					}
				} else {
					KeyedCollection kc = null;
					try {
						// Any exception while resolving the scoped context ends the lookup
						// quietly.
						kc = ContextUtil.getContextByType(transCtx, this.getScope()).getDataCollection();
					} catch (Exception e) {
						return;
					}
					de = kc.getElementAt(this.getIcollName());
					if (IndexedCollection.class.isInstance(de)) {
						this.setIcoll((IndexedCollection) de);
					}
				}
			} catch (ETPObjectNotFoundException e) {
				return;
			}
		}
	}

	/**
	 * Adds one line series for each of y1 to y(series-1), labelled by title[i]. y0 is excluded
	 * because it is the x axis. The trailing comma is cut after the loop; with no series the list
	 * stays empty. title needs at least series entries.
	 */
	private void buildSeries(FormatCode code) {
		StringBuffer sb = new StringBuffer(1000);
		code.add("          series: [");
		for (int i = 0; i < series; i++) {
			if (i > 0) {
				sb.append("                    {\n");
				sb.append("                      type: 'line',\n");
				sb.append("                      yField: 'y" + i + "',\n");// 级数线条按照传入title定义
				sb.append("                      displayName: '" + jsString(title[i]) + "'\n");
				sb.append("                    },");
			}
		}
		sb.setLength(Math.max(sb.length() - 1, 0));
		code.add(sb.toString());
		code.add("                  ]");
	}

	private static String jsString(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == (char) 0x2028 || c == (char) 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the trimmed text unquoted when Double.parseDouble parses it, e.g. 7 gives 7. Any
	 * other text is quoted through jsString, e.g. abc gives 'abc'. A null value gives null.
	 */
	private static String jsNumber(Object value) {
		if (value == null) {
			return "null";
		}
		String s = String.valueOf(value).trim();
		try {
			Double.parseDouble(s);
			return s;
		} catch (NumberFormatException e) {
			return "'" + jsString(s) + "'";
		}
	}

	@Override
	public int doEndTag() throws JspException {
		// initContext depends on transCtx, so it must run after initTransCtx.
		initTransCtx();
		initContext();
		FormatCode code = new FormatCode();
		code.add("Ext.chart.Chart.CHART_URL = jsPath + '/ext3/upload/chart/charts.swf'");
		code.add("var EXT_?;", this.getId());
		code.add("Ext.onReady(function(){");
		code.add("    EXT_? = new Ext.chart.LineChart({", this.getId());
		code.add("          id:'?', ", this.getId());
		FormatCode store = code;
		LineTag ct = this;
		if (this.getList() != null || ct.getIcoll() != null) {
			if (ct.getIcoll() != null) {// 优先icoll
				StringBuffer name = new StringBuffer(1000);
				StringBuffer datas = new StringBuffer(1000);
				String[] value = null;

				/*** icoll设置数据 ***/
				ct.title = ct.getFieldNamesDesc().split(",");// 标题
				value = ct.getFieldNames().split(",");// y对应值
				// When the counts differ no store is emitted at all.
				if (ct.title.length == value.length) {
					store.add("          store:new Ext.data.JsonStore({");
					for (int i = 0; i < ct.title.length; i++) {
						if (i == 0) {
							name.append("'y").append(i).append("'");
						} else {
							name.append(",'y").append(i).append("'");
						}
					}
					for (int i = 0; i < ct.getIcoll().size(); i++) {
						// Length before this row; if a key lookup fails, the partial record is cut
						// back to here and the row skipped.
						int mark = datas.length();
						try {
							KeyedCollection kc = (KeyedCollection) this.getIcoll().getElementAt(i);
							ct.series = ct.title.length;
							datas.append("{");
							for (int j = 0; j < ct.series; j++) {
								// With one field the value is written as a number under y0 and the
								// record is closed at once; with more fields y0 is quoted as the x
								// label.
								if (ct.series == 1) {
									datas.append(" y0:").append(jsNumber(kc.getValueAt(value[0]))).append("},");
								}
								if (ct.series > 1) {
									if (j == 0) {
										datas.append(" y").append(j).append(":'").append(jsString(kc.getValueAt(value[j]))).append("'");
									} else if (j >= 0 && j < (ct.series - 1)) {
										datas.append(",y").append(j).append(":").append(jsNumber(kc.getValueAt(value[j])));
									} else if (j == (ct.series - 1)) {
										// The last field closes the record with a brace and a
										// comma, which is trimmed after the loop for the final
										// record.
										datas.append(",y").append(j).append(":").append(jsNumber(kc.getValueAt(value[j]))).append("},");
									}
								}
							}
						} catch (ETPObjectNotFoundException e) {
							datas.setLength(mark);
							continue;
						}
					}
					datas.setLength(Math.max(datas.length() - 1, 0));
					store.add("             fields:[" + name.toString() + "],");
					store.add("             data:  [" + datas.toString() + "]");
					store.add("          }),");
				}
			} else if (ct.list != null) {
				store.add("          store:new Ext.data.JsonStore({");
				StringBuffer name = new StringBuffer(1000);
				StringBuffer datas = new StringBuffer(1000);
				String[] data = null;

				/*** list设置数据 ***/
				for (int i = 0; i < ct.list.size(); i++) {
					// Entry 0 is the title row, e.g. Day:Low:High; later entries such as Mon:3:9
					// become { y0:'Mon', y1:3, y2:9}.
					data = ((String) ct.list.get(i)).split(":");

					if (i == 0) {
						// 第一元素为标题
						ct.title = data;
					}

					/*** y值 ***/
					if (i > 0) {// 非标题
						// The title row's part count sets series for buildSeries.
						ct.series = ct.title.length;
						datas.append("{");
						for (int j = 0; j < data.length; j++) {
							// Values past the title count are ignored.
							if (j < ct.series) {
								// Only the first data row adds field names, so its part count
								// decides the fields.
								if (i == 1) {
									name.append("'y" + j + "',");
								}
								if (j == 0) {// x轴数据
									datas.append(" y" + j + ":'" + jsString(data[j]) + "',");
								} else {
									datas.append(" y" + j + ":" + jsNumber(data[j]) + ",");
								}
							}
						}
						// Removes the comma after the last key before closing the record.
						datas.delete(datas.length() - 1, datas.length());
						datas.append("},");
					}
				}
				// Trims trailing commas; with only a title row both buffers are empty and stay so.
				name.setLength(Math.max(name.length() - 1, 0));
				datas.setLength(Math.max(datas.length() - 1, 0));
				store.add("             fields:[" + name + "],");
				store.add("             data:  [" + datas + "]");
				store.add("          }),");
			}
		}
		code.add("          chartStyle: {");
		code.add("              padding: 10,");
		code.add("              animationEnabled: true,");
		code.add("              font: {");
		code.add("                  name: 'Tahoma',");
		code.add("                  color: 0x444444,");
		code.add("                  size: 11");
		code.add("              },");
		code.add("              dataTip: {");
		code.add("                  padding: 5,");
		code.add("                  font: {");
		code.add("                      name: 'Tahoma',");
		code.add("                      color: 0x15428B,");
		code.add("                      size: 11,");
		code.add("                      bold: true");
		code.add("                  }");
		code.add("              }");
		code.add("          },");
		code.add("          extraStyle:{");
		code.add("              legend:{");
		code.add("                  display: '?',", this.getAlign());
		code.add("                  padding: 5,");
		code.add("                  font:{");
		code.add("                     family: 'Tahoma',");
		code.add("                     size: 13");
		code.add("                  }");
		code.add("              }");
		code.add("          },");
		code.add("          height: ?,", this.getHeight());
		code.add("          width: ?,", this.getWidth());
		code.add("          xField: 'y0',");
		// Placed after the store code because it reads the series and title set there.
		buildSeries(code);
		code.add("    });");
		code.add("    EXT_?.render(HTML_?);", this.getId());
		code.add("});");

		ExtUnit eu = new ExtUnit(pageContext, pageContext.getOut());
		eu.writeHTML("<SPAN ID = 'HTML_" + this.getId() + "'></SPAN>");
		eu.saveJavaScriptToRequest(code.toStringBuffer());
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

	public void setAlign(String align) {// 默认为bottom
		this.align = align;
	}
}
