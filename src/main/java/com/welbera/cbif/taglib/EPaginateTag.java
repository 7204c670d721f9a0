/*
 * Renders a paging bar for a form: hidden fields carrying the current page, total rows and total
 * pages, then optional text and submit controls chosen by the boolean attributes. Page numbers
 * come from transCtx, which doStartTag sets up through initTransCtx, and every label is read from
 * the "taglibKey" messages of ETPConfigs. doEndTag fills in default page-size options when they
 * are needed, then writes what render builds. render reads numbers through getIntValue, which
 * falls back to 1, so the bar still renders when context values are missing.
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.etp.base.ETPConfigs;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.jsp.JspException;

/**
 * 分页标签
 * 标签属性说明：
 * pageInfo   分页信息（文字提示，非button类型），默认为true
 * rowInfo    合计条数（文字提示，非button类型），默认为false
 * topEnd     首页、末页button（前两者button类型），默认为false
 * prevNext   上（下）页button（前两者button类型），默认为true
 * rowPerPage 每页条数（下拉菜单+结尾两者文字提示），默认为false
 * goToPage   转页（文本框+go按钮+结尾三者文字提示），默认为false
 * 使用举例：
 * <pre>
 * &lt;e:paginate pageInfo="true" rowInfo="true" topEnd="true" prevNext="true" rowPerPage="true" goToPage="true" /&gt;
 * </pre>
 * 输出结果举例（中文，默认点开显示）：
 * 
 * 第 1/1 页    &nbsp; 合计 7 条记录    &nbsp; <input id="top" name="top" type="submit" value="首  页"/> 
 * &nbsp; <input id="prev" name="prev" type="submit" value="上一页" /> &nbsp; <input id="next" name="next" type="submit" value="下一页" /> 
 * &nbsp; <input id="end" name="end" type="submit" value="末  页" /> &nbsp; <select name="rowPerPage">
 * <option value="10">10</option><option value="12">12</option>
 * <option value="20">20</option><option value="50">50</option>
 * <option value="100">100</option></select>  条/页 &nbsp; &nbsp; 转第&nbsp; <input type="text" name="goPage" size="1">页
 * <input type='image' alt='GO' src='../images/go.gif' align='center'/>
 */
public class EPaginateTag extends ETPBaseTag {
	private static final long serialVersionUID = 1L;
	
	//分页信息（文字提示，非button类型）
	private boolean showPageInfo = true;
	//合计条数（文字提示，非button类型）
	private boolean showRowInfo = false;
	//首页、末页button（前两者button类型）
	private boolean showTopEnd = false;
	//上（下）页button（前两者button类型）
	private boolean showPrevNext = true;
	//每页条数（下拉菜单+结尾两者文字提示）
	private boolean showRowPerPage = false;
	//转页（文本框+go按钮+结尾三者文字提示）
	private boolean showGoToPage = false;
	//选择每页条数
	private ArrayList rowPerPageOptions = null;
	//GO图片路径，默认为../images/go.gif
	private String imagePath = "../images/go.gif";
	//输入转页页码文本框的样式
	private String goToPageCss = null;
	
	//用于在taglibKey中取得提示信息
	public static final String Paginate_Sequence = "Paginate_Sequence";
	public static final String Paginate_Page = "Paginate_Page";
	public static final String Paginate_Total = "Paginate_Total";
	public static final String Paginate_Item = "Paginate_Item";
	
	public static final String Paginate_FirstPage = "Paginate_FirstPage";
	public static final String PAGE_Paginate_LastPage = "Paginate_LastPage";
	public static final String PAGE_Paginate_PageUp = "Paginate_PageUp";
	public static final String PAGE_Paginate_PageDown = "Paginate_PageDown";
	
	public static final String PAGE_Paginate_GoTo = "Paginate_GoTo";

	public int doStartTag() throws JspException {
		initTransCtx();
	    return EVAL_BODY_INCLUDE;
	}
	
	/**
	 * 输出HTML方法
	 */
	public int doEndTag() throws JspException{
		// Without a transaction context nothing is written, not even the hidden paging fields.
		if (transCtx == null) {
			return EVAL_PAGE;
		}
		// The default page sizes 10, 12, 20, 50 and 100 are used only when the size selector is
		// shown and no list was supplied. The list is kept in the field, so it stays set for later
		// uses of this instance.
		if ((this.isRowPerPage()) && (this.rowPerPageOptions == null)) {
			this.rowPerPageOptions = new ArrayList();
			this.rowPerPageOptions.add(new Integer(10));
			this.rowPerPageOptions.add(new Integer(12));
			this.rowPerPageOptions.add(new Integer(20));
			this.rowPerPageOptions.add(new Integer(50));
			this.rowPerPageOptions.add(new Integer(100));
		}
		try {
			pageContext.getOut().write(render());
		} catch (IOException e){
		}
	    return EVAL_PAGE;
	}

	/**
	 * 输出HTML
	 * @return 分页HTML
	 */
	private String render() {
		/*
		<input name='pagingFlag' type='hidden' value='true'/>
		<input name='currentPage' type='hidden' value='@@currentPage'/>
		<input name='totalRows' type='hidden' value='@@totalRows'/>
		<input name='totalPages' type='hidden' value='@@totalPages'/>
		 */
		StringBuffer html = new StringBuffer("");
		// These hidden fields are written whatever the display flags are, so the submitted form
		// always carries the paging state. For example, currentPage 2 and totalPages 5 give
		// value='2' and value='5'.
		html.append("<input name='pagingFlag' type='hidden' value='true'/>\n");
		html.append("<input name='currentPage' type='hidden' value='").append(getIntValue("currentPage")).append("'/>\n");
		html.append("<input name='totalRows' type='hidden' value='").append(getIntValue("totalRows")).append("'/>\n");
		html.append("<input name='totalPages' type='hidden' value='").append(getIntValue("totalPages")).append("'/>");
		
		//第 1/1 页
		if (this.showPageInfo) { 
			// Builds the page text from the Paginate_Sequence label, the current page, a slash,
			// the total pages and the Paginate_Page label. For example, page 1 of 1 shows 1/1
			// between the two labels.
			html.append(ETPConfigs.getETPConfigs().getPropertyMessage("taglibKey", Paginate_Sequence)).append(getIntValue("currentPage")).append("/");
			html.append(getIntValue("totalPages")).append(ETPConfigs.getETPConfigs().getPropertyMessage("taglibKey", Paginate_Page));
		}
		
		//合计 7 条记录
		if (showRowInfo) {
			html.append("&nbsp; ");
			html.append(ETPConfigs.getETPConfigs().getPropertyMessage("taglibKey", Paginate_Total)).append(getIntValue("totalRows")).append(ETPConfigs.getETPConfigs().getPropertyMessage("taglibKey", Paginate_Item));
			html.append("\n");
		}
		
		//首页
		/*<input id="top" name="top" type="submit" value="首  页"/> */
		if (showTopEnd) {
			// The first-page and last-page buttons are both controlled by showTopEnd. They are
			// written on either side of the previous/next buttons, giving the order first,
			// previous, next, last.
			html.append("&nbsp; <input id='top' name='top' type='submit' value='").append(ETPConfigs.getETPConfigs().getPropertyMessage("taglibKey", Paginate_FirstPage)).append("'");
			// A class attribute is added only when getCssClass is not the empty string.
			if (!"".equals(this.getCssClass())) {
				html.append(" class='").append(this.getCssClass()).append("'");
			}
			html.append("/>\n");
		}
		//上   下页
		/*<input id="prev" name="prev" type="submit" value="上一页" />
		&nbsp; <input id="next" name="next" type="submit" value="下一页" /> */
		if (showPrevNext) {
			html.append("&nbsp; <input id='prev' name='prev' type='submit' value='").append(ETPConfigs.getETPConfigs().getPropertyMessage("taglibKey", PAGE_Paginate_PageUp)).append("'");
			if (!"".equals(this.getCssClass())) {
				html.append(" class='").append(this.getCssClass()).append("'");
			}
			html.append("/>\n");
			html.append("&nbsp; <input id='next' name='next' type='submit' value='").append(ETPConfigs.getETPConfigs().getPropertyMessage("taglibKey", PAGE_Paginate_PageDown)).append("'");
			if (!"".equals(this.getCssClass())) {
				html.append(" class='").append(this.getCssClass()).append("'");
			}
			html.append("/>\n");
		}
		//末页
		/*<input id="end" name="end" type="submit" value="末  页" />*/
		if (showTopEnd) {
			html.append("&nbsp; <input id='end' name='end' type='submit' value='").append(ETPConfigs.getETPConfigs().getPropertyMessage("taglibKey", PAGE_Paginate_LastPage)).append("'");
			if (!"".equals(this.getCssClass())) {
				html.append(" class='").append(this.getCssClass()).append("'");
			}
			html.append("/>\n");
		}
		//选择条数
		/*<select name="rowPerPage">
		<option value="10">10</option><option value="12">12</option>
		<option value="20">20</option><option value="50">50</option>
		<option value="100">100</option></select>  条/页*/
		if (showRowPerPage) {
			boolean isdef = false;
			// pageRecorders gives the current page size; if it is missing or not numeric,
			// getIntValue returns 1.
			int defValue = getIntValue("pageRecorders");
			html.append("&nbsp; <select name='rowPerPage'>\n");
			
			// Each element must be an Integer because of the cast below. An option is marked
			// selected when its value equals the current page size.
			for (int i = 0; i < rowPerPageOptions.size(); i++) {
				html.append("<option value='").append(rowPerPageOptions.get(i)).append("'");
				if (defValue == ((Integer)rowPerPageOptions.get(i)).intValue()) {
					html.append(" selected");
					isdef = true;
				}
				html.append(">").append(rowPerPageOptions.get(i)).append("</option>\n");
			}
			// When the current size is not among the options, an extra selected option is
			// appended. For example, a size of 15 yields 10, 12, 20, 50, 100 and then 15 selected.
			if (!isdef) {
				html.append("<option value='").append(defValue).append("' selected").append(">").append(defValue).append("</option>\n");
			}
			html.append("</select> ");
			
			html.append(ETPConfigs.getETPConfigs().getPropertyMessage("taglibKey", Paginate_Item)).append("/").append(ETPConfigs.getETPConfigs().getPropertyMessage("taglibKey", Paginate_Page));
			html.append("\n");
		}
		//转页
		/*&nbsp; &nbsp; 转第&nbsp; <input type="text" name="goPage" size="1">页
		<input type='image' alt='GO' src='../images/go.gif' align='center'/>*/
		if (showGoToPage) {
			html.append("&nbsp; &nbsp; 转第&nbsp; <input type='text' name='goPage' size='1'");
			// getGoToPageCss turns a null style into the empty string, so no class attribute is
			// written unless one was set.
			if (!"".equals(this.getGoToPageCss())) {
				html.append(" class='").append(this.getGoToPageCss()).append("'");
			}
			html.append(">").append(ETPConfigs.getETPConfigs().getPropertyMessage("taglibKey", Paginate_Page));
			// The GO image button uses the Paginate_GoTo label as its alt text and takes its
			// source from getImagePath, which is trimmed and falls back to ../images/go.gif.
			html.append("\n<input type='image' alt='").append(ETPConfigs.getETPConfigs().getPropertyMessage("taglibKey", PAGE_Paginate_GoTo)).append("' src='").append(this.getImagePath()).append("' align='center'/>\n");
		}
		html.append("<br/>");
		return html.toString();
	}
	
	/**
	 * 根据key取整型值
	 * @param key
	 * @return int整型值
	 */
	private int getIntValue(String key){
		// An Integer is used as is and a String is parsed, so "7" gives 7. A missing key, a
		// non-numeric string or any other type ends in the catch and returns 1.
		try {
			Object obj = transCtx.getValueAt(key);
			if (Integer.class.isInstance(obj)) {
				return ((Integer)obj).intValue();
			} else {
				return Integer.parseInt((String)transCtx.getValueAt(key));
			}
		} catch (Exception e) {}
		return 1;
	}
	
	//----------------------------------- get set ---------------------------------------
	public boolean isPageInfo() {
		return showPageInfo;
	}

	public void setPageInfo(boolean pageInfo) {
		this.showPageInfo = pageInfo;
	}

	public boolean isRowInfo() {
		return showRowInfo;
	}

	public void setRowInfo(boolean rowInfo) {
		this.showRowInfo = rowInfo;
	}

	public boolean isTopEnd() {
		return showTopEnd;
	}

	public void setTopEnd(boolean topEnd) {
		this.showTopEnd = topEnd;
	}

	public boolean isPrevNext() {
		return showPrevNext;
	}

	public void setPrevNext(boolean prevNext) {
		this.showPrevNext = prevNext;
	}

	public boolean isRowPerPage() {
		return showRowPerPage;
	}

	public void setRowPerPage(boolean rowPerPage) {
		this.showRowPerPage = rowPerPage;
	}

	public boolean isGoToPage() {
		return showGoToPage;
	}

	public void setGoToPage(boolean goToPage) {
		this.showGoToPage = goToPage;
	}

	public String getImagePath() {
		// A null path is put back to the default, and the returned path is trimmed.
		if (imagePath == null) {
			imagePath = "../images/go.gif";
		}
		return imagePath.trim();
	}

	public void setImagePath(String imagePath) {
		// An empty string is ignored, so the current path, by default ../images/go.gif, is kept. A
		// null is stored and later reset by getImagePath.
		if (!"".equals(imagePath)) {
			this.imagePath = imagePath;
		}
	}

	public String getGoToPageCss() {
		if (goToPageCss == null) {
			goToPageCss = "";
		}
		return goToPageCss.trim();
	}

	public void setGoToPageCss(String goToPageCss) {
		this.goToPageCss = goToPageCss;
	}
	
}
