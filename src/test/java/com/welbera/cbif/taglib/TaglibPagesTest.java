package com.welbera.cbif.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welbera.cbif.cbi.html.BrowserChannelTest;
import com.welbera.cbif.test.WebAppServer;

/**
 * The tag pages (src/main/webapp/taglib) as reply pages of taglibFlow after log-on, each tag group
 * on two flow results; the HTML the tags write is compared piece by piece.
 */
public class TaglibPagesTest {

	static String sessionId;

	@BeforeClass
	public static void logOn() throws Exception {
		sessionId = BrowserChannelTest.sessionId(BrowserChannelTest.logOnPage(null));
	}

	static String page(String page, Object rows) throws Exception {
		return BrowserChannelTest.post("/servlet/CBIRequestServlet", "netType=0&transactionFlowName=taglibFlow&sessionId=" + sessionId
				+ "&page=" + page + "&rowCount=" + rows, null, null);
	}

	static void has(String page, String... parts) {
		for (String part : parts)
			assertTrue(part + " in\n" + page, page.contains(part));
	}

	static int count(String page, String part) {
		return page.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void formUrlHiddenTextInputSelect() throws Exception {
		String p = page("form", 2);
		has(p, "method=\"post\"   >\n<input type=\"hidden\" name=\"sessionId\"  value=\"" + sessionId + "\">",
				"<input type=\"hidden\" name=\"stateName\"  value=\"s1\">\n\n<input type=\"hidden\" name=\"token\" value=\"tk2\">",
				"<input type=\"hidden\" name=\"rowCount\" value=\"2\" />",
				"<input name=\"title\" type=\"text\" value=\"Monthly report\" size=\"20\"/> <span><font color=\"red\">*</font></span>",
				"<option value=\"B002/2\" selected>B002-Branch &lt;2&gt;</option><option value=\"\">--</option></select>",
				"<select name=\"level\"  style=\"width:auto\"  size=\"1\"><option value=\"1\">1</option><option value=\"2\">2</option></select>",
				"&transactionFlowName=taglibFlow&token=tk2\"   >again</a>",
				"<input type=\"hidden\" name=\"sessionId\" value=\"" + sessionId + "\">\n\n<input type=\"hidden\" name=\"netType\"");
		// without a netType in the context the link takes the default 0 and the page goes on
		p = BrowserChannelTest.post("/servlet/CBIRequestServlet", "netType=&transactionFlowName=taglibFlow&sessionId=" + sessionId
				+ "&page=form&rowCount=2", null, null);
		has(p, "&netType=0&transactionFlowName=taglibFlow&token=", ">again</a>", "</html>");
		p = page("form", 5);
		has(p, "<option value=\"B005/1\">B005-Branch &lt;5&gt;</option><option value=\"\">--</option></select>", "&token=tk5\"");
		assertFalse(p, p.contains("stateName=\"s1\""));
		// the link to the table page posted back as the browser would
		Matcher m = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"(\\w*)\">")
				.matcher(p.substring(p.indexOf("name=\"tableForm\"")));
		String form = "rowCount=3";
		while (m.find())
			form += "&" + m.group(1) + "=" + m.group(2);
		has(BrowserChannelTest.post("/servlet/CBIRequestServlet", form, null, null), "第 1/1 页&nbsp; 合计 3 条记录");
	}

	@Test
	public void tableAndPaginate() throws Exception {
		String p = page("table", 2);
		has(p, "<td   >B001</td><td   >Branch &lt;1&gt;</td><td   >总行</td><td   >管理机构</td><td   >1,000.50</td><td   >01.01.2024</td>",
				"<th onclick=\"sortAble('branches',4,'float');bindEvent('branches')\"", "var p=window.onload;window.onload=function(){if(p){p();}f();};})(move);",
				"<input name='totalRows' type='hidden' value='2'/>", "第 1/1 页&nbsp; 合计 2 条记录");
		assertEquals(2, count(p, "<tr class=\"trCss\""));
		p = page("table", 5);
		has(p, "<td   >B005</td>", "合计 5 条记录");
		assertEquals(5, count(p, "<tr class=\"trCss\""));
		p = page("table", "28&pagingFlag=true&currentPage=1&totalPages=3&next=x&rowPerPage=10&goPage=");
		has(p, "第 2/3 页", "<td   >B011</td>", "<td   >B020</td>");
		assertEquals(10, count(p, "<tr class=\"trCss\""));
	}

	@Test
	public void ifElseForEachAndTextTags() throws Exception {
		String p = page("logic", 2);
		has(p, "<p>示例>标签库</p>", "<p>Size: small</p>", "<p>Paging: </p>", "<p>Rows: several</p>",
				"<ul><li>B001 Branch &lt;1&gt;</li><li>B002 Branch &lt;2&gt;</li></ul>",
				"<p>Monthly report, 31.01.2024 10:20, 合计 2</p>", "<p>Session: </p>",
				"<input type=\"button\" value=\"Rows\"/>\n<input type=\"button\" value=\"Other\" disabled=\"true\" />");
		p = page("logic", 5);
		has(p, "<p>Size: large</p>", "<p>Rows: several</p>", "<li>B005 Branch &lt;5&gt;</li></ul>");
		has(page("logic", 1), "<p>Rows: one</p>");
	}

	@Test
	public void extFormInputsButtons() throws Exception {
		String p = page("ext", 2);
		has(p, "<script type=\"text/javascript\" src=\"/./ext3/js/ext-all.js\"></script>",
				"onsubmit=\"javascript:return f2_submit();\" >\n<input type=\"hidden\" name=\"sessionId\"  value=\"" + sessionId,
				"Title: <SPAN ID = 'HTML_title' CLASS=\"x-form-field-wrap \"></SPAN>", "Note: Branchreport...",
				"EXT_body.isValid())) {", "value: 'Monthly report'", "value: '2', ",
				"['B001','B001/Branch \\u003C1\\u003E'],['B002','B002/Branch \\u003C2\\u003E']",
				"handler: function() {document.f2.page.value='table';}", "EXT_kind = new Ext.ux.IconCombo", "<FORM ID = 'HTML_PREVIEW_body'",
				"Epoch year: 1970, 2024-01-31",
				"<script>\nvar EXT_title;");
		assertFalse(p, p.contains("EXT_note"));
		has(page("ext", 5), "value: '5', ", "['B005','B005/Branch \\u003C5\\u003E']");
	}

	@Test
	public void extGridEditGridCharts() throws Exception {
		String p = page("extgrid", 2);
		has(p, "    ['B001','Branch \\x3c1\\x3e',1000.5],\n    ['B002','Branch \\x3c2\\x3e',2001.0]\n];",
				"amounts_cm.setEditable(0,false);", "amounts.startEditing(i, 1);",
				"if (amounts_isValid()) {", "data:   [{caption:'B001',total:1000.5},{caption:'B002',total:2001.0}]",
				"data:  [{ y0:'B001',y1:1000.5},{ y0:'B002',y1:2001.0}]", "type: 'column',\n                      yField: 'y1'",
				"yField: 'y1',\n                      displayName: 'Amount'");
		assertFalse(p, p.contains("EXT_pie.isValid"));
		p = page("extgrid", 0);
		has(p, "Ext.grid.dummyData =[ \n\n];", "fields:['y0','y1'],\n             data:  []");
	}

	@Test
	public void selectEqualCondition() throws Exception {
		String p = page("filter", 5);
		has(p, "<option value=\"B002\">B002</option></select>", "<p>end of page</p>");
		assertFalse(p, p.contains("B001") || p.contains("B003"));
	}

	@Test
	public void translationWithoutFlowContext() throws Exception {
		// the page asked for without a flow context (as before log-on): the translation shows, the page goes on
		String p = WebAppServer.request("GET", "/taglib/filter.jsp", null, null).text();
		has(p, "<p>合计 </p>", "<p>end of page</p>");
	}

	@Test
	public void extGridSumAndOwnRows() throws Exception {
		// a sum of 1, a fraction or a negative total is shown as it is, and the grid reads its own rows
		String p = page("extgrid", 1);
		has(p, "summaryType:'sum',summaryRenderer: function(v, params, data) {\nreturn '(合计 ' + v +' )';}",
				"var branches_dummyData = Ext.grid.dummyData =[ \n    ['B001','Branch \\x3c1\\x3e',1000.5]\n];", "data:branches_dummyData");
		assertFalse(p, p.contains("(合计 0 )"));
	}

	@Test
	public void extTextAndNumberKeepTheirCharacters() throws Exception {
		// a pipe stays in the stripped text, a quote in a number value stays inside the script string
		String p = page("ext", "2&note=Q1|Q2&amount=1'000.5");
		has(p, "Note: Q1|Q2", "value: '1\\u0027000.5', ");
	}

	@Test
	public void requiredAttributeLeftOut() throws Exception {
		String p = page("missing", 2);
		has(p, "<span><font color=\"red\">please define the [icoll/icollName] correctly or define the options</font></span>");
		assertFalse(p, p.contains("not shown"));
	}
}
