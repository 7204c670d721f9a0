/*
 * Renders an HTML anchor from JSP tag attributes. The href is either the value the caller supplied
 * or a servlet path chosen by urlType under the web application URI. doStartTag resolves the
 * page-scoped context service and decides from the href's suffix whether the target is a servlet
 * request. For servlet targets it appends session, net type, flow and token query parameters, then
 * opens the anchor in the buffer sb. doAfterBody appends the evaluated body to sb, and doEndTag
 * closes the anchor, writes the buffer and clears sb and href so the next use starts fresh.
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.cbi.html.ETPJspContextService;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

public class EUrl extends ETPBaseTag {

	private static final long serialVersionUID = 1L;

	/**
	 * The default of 1 selects servlet/CBIRequestServlet when href is empty; values outside 1 to 5
	 * yield an empty path.
	 */
	private int urlType = 1;/* 1--Html转换 2--登录 3注销 4--无session 5--文件上传 */

	private String id;

	private String name;

	private String href;

	private String hreflang;

	private String rel;

	private String rev;

	private String style;

	private String tabindex;

	private String target;

	private String shape;

	private String accessKey;

	private String dir;

	private String title;

	private String lang;

	private String coords;

	private String charset;

	private String onblur;

	private String onfocus;

	private String onclick;

	private String ondblclick;

	private String onkeydown;

	private String onkeypress;

	private String onkeyup;

	private String onmousedown;

	private String onmousemove;

	private String onmouseout;

	private String onmouseover;

	private String onmouseup;

	private String onhelp;

	/**
	 * Required when the href is a servlet URL; if it is empty, doStartTag reports it through
	 * pageOut and skips the body.
	 */
	private String transactionFlowName;

	private String nextTransitionName;

	private Boolean token;

	private String stateName;

	/**
	 * Holds the anchor markup between doStartTag and doEndTag; it is set to null after output, and
	 * a new buffer is created at each start.
	 */
	private StringBuffer sb;

	/**
	 * Sent as the netType query parameter; when empty at start it is taken from the context,
	 * falling back to "0".
	 */
	private String netType;

	/**
	 * Looked up from any scope under "jspCtxSer"; when absent a new instance is created, and
	 * either way it is initialized with the current request.
	 */
	private ETPJspContextService context;

	private boolean servletUrl;//是否是requestServlet请求

	@SuppressWarnings("deprecation")
	public int doStartTag() throws JspException {
		initTransCtx();
		sb = new StringBuffer("");
		context = (ETPJspContextService) pageContext.findAttribute("jspCtxSer");
		try {
			if (context == null) {
				context = new ETPJspContextService();
			}
			// If initialization throws, a red error marker is written and rendering continues with
			// the context as it stands.
			context.initialize((HttpServletRequest) pageContext.getRequest());
		} catch (Exception e) {
			try {
				pageContext.getOut().write("<font color=\"red\">error!</font>");
			} catch (IOException e1) {
				;
			}
		}
		if (StringUtil.isNullorEmpty(netType)) {
			netType = context.getNetType();
			if (StringUtil.isNullorEmpty(netType))
				netType = "0";
		}

		// base always ends in one slash, so a webApplURI of "/app" with urlType 2 gives href
		// "/app/servlet/CBILogonRequestServlet".
		String base = "";
		if (context.getWebApplURI().endsWith("/"))
			base = context.getWebApplURI();
		else {
			base = context.getWebApplURI() + "/";
		}
		// An explicit href wins; the computed servlet path is used only when href is null or
		// empty.
		this.href = StringUtil.isNullorEmpty(this.href) ? base + actionHtml(urlType) : this.href;

		this.servletUrl = false;
		// The suffix check has no dot, so "/app/index.jsp" stays a plain page link.
		// "/app/servlet/X", or a bare "/app/" from an unknown urlType, is treated as a servlet
		// request and gets query parameters.
		if ((!this.href.endsWith("html")) && (!this.href.endsWith("jsp")) && (!this.href.endsWith("htm"))) {
			this.servletUrl = true;
		} else {
			this.servletUrl = false;
		}
		String sessionId = context.getSessionId();
		// A servlet link without a flow name or session id produces no opening tag: the body is
		// skipped and sb stays empty.
		if (this.servletUrl) {
			if (StringUtil.isNullorEmpty(transactionFlowName)) {
				pageOut("transactionFlowName", "");
				return SKIP_BODY;
			}
			if (StringUtil.isNullorEmpty(sessionId)) {
				return SKIP_BODY;
			}
		}
		if (this.servletUrl) {
			// The checks above make sessionId and transactionFlowName non-empty here. For session
			// S and flow F the query reads "?sessionId=S&netType=0&transactionFlowName=F&"
			// followed by the context's token parameter.
			href += "?sessionId=" + (StringUtil.isNullorEmpty(sessionId) ? null : sessionId) + "&netType=" + this.netType + "&transactionFlowName=" + (StringUtil.isNullorEmpty(transactionFlowName) ? null : transactionFlowName) + "&" + context.getTokenParam();
			// stateName and nextTransitionName are appended only when set.
			if (!StringUtil.isNullorEmpty(stateName))
				href += "&stateName=" + (StringUtil.isNullorEmpty(stateName) ? null : stateName) + "";
			if (!StringUtil.isNullorEmpty(nextTransitionName)) {
				href += "&nextTransitionName=" + (StringUtil.isNullorEmpty(nextTransitionName) ? null : nextTransitionName);
			}
		}
		// Each attribute goes through htmlStr, so null or empty ones are left out; stateName is
		// also written as an attribute of the anchor.
		sb.append("<a  ").append(htmlStr("class", getCssClass())).append(htmlStr("id", this.id)).append(htmlStr("name", this.name)).append(htmlStr("href", this.href)).append(htmlStr("hreflang", this.hreflang)).append(htmlStr("target", this.target)).append(htmlStr("dir", this.dir)).append(htmlStr("title", this.title)).append(htmlStr("lang", this.lang)).append(htmlStr("rel", this.rel)).append(htmlStr("rev", this.rev)).append(htmlStr("tabindex", this.tabindex)).append(htmlStr("style", this.style)).append(htmlStr("shape", this.shape)).append(htmlStr("coords", this.coords)).append(htmlStr("charset", this.charset)).append(htmlStr("onblur", this.onblur)).append(htmlStr("onfocus", this.onfocus)).append(htmlStr("onclick", this.onclick)).append(htmlStr("ondblclick", this.ondblclick)).append(htmlStr("onkeydown", this.onkeydown)).append(htmlStr("onkeypress", this.onkeypress)).append(htmlStr("onkeyup", this.onkeyup)).append(htmlStr("onmousedown", this.onmousedown)).append(htmlStr("onmousemove", this.onmousemove)).append(htmlStr("onmouseout", this.onmouseout)).append(htmlStr("onmouseover", this.onmouseover)).append(htmlStr("onmouseup", this.onmouseup)).append(htmlStr("onmouseup", this.onmouseup)).append(htmlStr("onhelp", this.onhelp)).append(htmlStr("stateName", this.stateName)).append(">");

		// Buffered evaluation sends the body to bodyContent instead of the page, so doAfterBody
		// can place it inside the anchor.
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * Appends the evaluated body text once, and returning SKIP_BODY stops further evaluation.
	 * Without this append, the buffered body would never reach the output.
	 */
	public int doAfterBody() throws JspException {
		if (this.bodyContent != null) {
			this.sb.append(this.bodyContent.getString());
		}
		return SKIP_BODY;
	}

	@SuppressWarnings("deprecation")
	public int doEndTag() throws JspException {
		if (StringUtil.isNullorEmpty(this.netType)) {
			return pageOut("netType", "");
		}
		this.sb.append("</a>");
		outHtmlStr(this.sb.toString());
		this.sb = null;
		this.setHref("");
		return EVAL_PAGE;
	}

	@Override
	public String htmlStr(String name, String value) {
		if (!StringUtil.isNullorEmpty(value)) {
			return "  " + name + "=\"" + value + "\"   ";
		}
		return "";
	}

	/**
	 * Builds one hidden input line ending in a newline, or an empty string when the value is null
	 * or empty.
	 */
	public String htmlHiddenStr(String name, String value) {
		if (!StringUtil.isNullorEmpty(value)) {
			return "<input type=\"hidden\" name=\"" + name + "\"  value=\"" + value + "\">\n";
		}
		return "";
	}

	/**
	 * Maps urlType to a servlet path relative to the web application base; any value other than 1
	 * to 5 gives an empty string.
	 */
	public String actionHtml(int urlType2) {
		if (urlType2 == 1) {
			return "servlet/CBIRequestServlet";
		} else if (urlType2 == 2) {
			return "servlet/CBILogonRequestServlet";
		} else if (urlType2 == 3) {
			return "servlet/HtmlSignOffServlet";
		} else if (urlType2 == 4) {
			return "servlet/CBINoSessionRequestServlet";
		} else if (urlType2 == 5) {
			return "servlet/CBIFileUploadServlet";
		}

		return "";
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHref() {
		return this.href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getHreflang() {
		return this.hreflang;
	}

	public void setHreflang(String hreflang) {
		this.hreflang = hreflang;
	}

	public String getRel() {
		return this.rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getRev() {
		return this.rev;
	}

	public void setRev(String rev) {
		this.rev = rev;
	}

	public String getStyle() {
		return this.style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getTabindex() {
		return this.tabindex;
	}

	public void setTabindex(String tabindex) {
		this.tabindex = tabindex;
	}

	public String getTarget() {
		return this.target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getShape() {
		return this.shape;
	}

	public void setShape(String shape) {
		this.shape = shape;
	}

	public int getUrlType() {
		return this.urlType;
	}

	public void setUrlType(int urlType) {
		this.urlType = urlType;
	}

	public String getAccessKey() {
		return this.accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getDir() {
		return this.dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLang() {
		return this.lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getCoords() {
		return this.coords;
	}

	public void setCoords(String coords) {
		this.coords = coords;
	}

	public String getCharset() {
		return this.charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getOnblur() {
		return this.onblur;
	}

	public void setOnblur(String onblur) {
		this.onblur = onblur;
	}

	public String getOnfocus() {
		return this.onfocus;
	}

	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
	}

	public String getOnclick() {
		return this.onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public String getOndblclick() {
		return this.ondblclick;
	}

	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}

	public String getOnkeydown() {
		return this.onkeydown;
	}

	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}

	public String getOnkeypress() {
		return this.onkeypress;
	}

	public void setOnkeypress(String onkeypress) {
		this.onkeypress = onkeypress;
	}

	public String getOnkeyup() {
		return this.onkeyup;
	}

	public void setOnkeyup(String onkeyup) {
		this.onkeyup = onkeyup;
	}

	public String getOnmousedown() {
		return this.onmousedown;
	}

	public void setOnmousedown(String onmousedown) {
		this.onmousedown = onmousedown;
	}

	public String getOnmousemove() {
		return this.onmousemove;
	}

	public void setOnmousemove(String onmousemove) {
		this.onmousemove = onmousemove;
	}

	public String getOnmouseout() {
		return this.onmouseout;
	}

	public void setOnmouseout(String value) {
		this.onmouseout = value;
	}

	public String getOnmouseover() {
		return this.onmouseover;
	}

	public void setOnmouseover(String value) {
		this.onmouseover = value;
	}

	public String getOnmouseup() {
		return this.onmouseup;
	}

	public void setOnmouseup(String value) {
		this.onmouseup = value;
	}

	public String getOnhelp() {
		return this.onhelp;
	}

	public void setOnhelp(String value) {
		this.onhelp = value;
	}

	public String getTransactionFlowName() {
		return this.transactionFlowName;
	}

	public void setTransactionFlowName(String value) {
		this.transactionFlowName = value;
	}

	public String getNextTransitionName() {
		return this.nextTransitionName;
	}

	public void setNextTransitionName(String value) {
		this.nextTransitionName = value;
	}

	public Boolean getToken() {
		return this.token;
	}

	public void setToken(Boolean token) {
		this.token = token;
	}

	public String getStateName() {
		return this.stateName;
	}

	public void setStateName(String value) {
		this.stateName = value;
	}

	public StringBuffer getSb() {
		return this.sb;
	}

	public void setSb(StringBuffer sb) {
		this.sb = sb;
	}

	public ETPJspContextService getContext() {
		return this.context;
	}

	public void setContext(ETPJspContextService context) {
		this.context = context;
	}

	public String getNetType() {
		return this.netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

}
