/*
 * Renders an HTML form whose action URL and hidden fields come from the page's jspCtxSer service
 * and the tag attributes. doStartTag looks up or creates the service and initializes it from the
 * request, falling back to action type 4 if that fails. It then stops early for method get,
 * forwards to the sign-off servlet when there is no session id, and stops for a blank
 * transactionFlowName. Otherwise it builds the opening tag into output, doAfterBody appends the
 * buffered body, and doEndTag repeats the checks before closing the form and writing it. A null
 * output after a forward makes doEndTag skip the rest of the page.
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.cbi.html.ETPJspContextService;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.util.StringUtil;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * form表单标签
 * 
 * 属性：name 表单名字 method 用何种方法提交 enctype MIME编码类型 target 窗口
 * 
 * 其他属性为jsp默认属性
 * 
 */
public class EForm extends ETPBaseTag {
    /**
     * Writes a form whose action is the application path plus the servlet chosen by actionType.
     * The form opens with hidden fields for sessionId, netType, transactionFlowName,
     * nextTransitionName and stateName, plus the optional token field. The buffered body follows, then </form>.
     */
    private static final long serialVersionUID = 1L;

    // action类型
    // servlet/CBIRequestServlet为普通的jsp报文提交

    // servlet/CBILogonRequestServlet为登入的报文提交

    // servlet/HtmlSignOffServlet登出的servlet

    // servlet/CBINoSessionRequestServlet登入前的提交

    // servlet/CBIFileUploadServlet上传文件的servlet
    private String id;// form id
    private String name;// 表单名字
    /**
     * 1 to 5 select a servlet path in actionHtml; any other value yields an empty path, which
     * leaves only the application path as the action.
     */
    private int actionType = 1;// 对应提交的servlet类型
    private String method = "post";// 用何种方法提交
    private String enctype;// MIME编码类型
    private String target;// 窗口
    private String dir;// 文本方向
    private String title;// 表单的附加信息
    private String lang;// 语言
    private String accept;// 文件类型
    private String acceptCharset;// 字符编码
    private String onreset;// 重置
    private String onsubmit;// 提交
    private String onclick;// 点击
    private String ondblclick;// 双击
    private String onkeydown;// 键盘按下
    private String onkeypress;// 键盘敲击
    private String onkeyup;// 键盘抬起
    private String onmousedown;// 鼠标按下
    private String onmousemove;// 鼠标移动
    private String onmouseout;// 鼠标移走
    private String onmouseover;// 鼠标移入
    private String onmouseup;// 鼠标抬起
    private String onhelp;// 帮助
    private String transactionFlowName;// 交易名
    private String nextTransitionName;// 下一个交易名
    /**
     * When true, the service's token hidden field is added after the other hidden fields.
     */
    private Boolean token = false;// 是否拥有tocken（防鼠标双击重复提交）
    private String stateName;// 状态名
    /**
     * Defaults to "0", so the lookup through the service in doStartTag happens only when the page
     * sets it empty.
     */
    private String netType = "0";// 网络类型
    /**
     * Holds the form markup between calls; it is null after a forward, which doEndTag takes as the
     * signal to skip the page.
     */
    private StringBuffer output;
    // JspContext 服务类
    private ETPJspContextService context;

    public int doStartTag() throws JspException {
        output = new StringBuffer("");
        initTransCtx();
        // Used as the prefix for both the form action and the forward path, joined with no
        // separator added.
        String appName = ETPConstance.getAppFullWebPath((HttpServletRequest) pageContext.getRequest());
        // 获得ETPJspContextService 给context赋值
        context = (ETPJspContextService) this.pageContext.findAttribute("jspCtxSer");
        /** 初始化ETPJspContextService **/
        try {
            // A service made here is kept only in this tag and is not stored back into the page.
            if (context == null) {
                context = new ETPJspContextService();
            }
            context.initialize((HttpServletRequest) pageContext.getRequest());
        } catch (Exception e) {
            // Overrides any configured action type with the no-session servlet, and the field
            // keeps 4 until the attribute is set again.
            this.actionType = 4;
        }

        // post falls through, and any unrecognised method is treated the same way. get skips the
        // body with output empty, and doEndTag then reports method through pageOut.
        if ("post".equalsIgnoreCase(this.getMethod())) {

        } else if ("get".equalsIgnoreCase(this.getMethod())) {
            return SKIP_BODY;
        }
        if (StringUtil.isNullorEmpty(netType)) {
            netType = context.getNetType();
            if (StringUtil.isNullorEmpty(netType)) {
                netType = "0";
            }
        }
        // 取得session参数
        String sessionId = context.getSessionId();
        // After the forward, output is set to null so doEndTag returns SKIP_PAGE and nothing more
        // is written. If the forward throws, output stays empty and doEndTag goes on with its
        // checks.
        if (StringUtil.isNullorEmpty(sessionId)) {
            try {
                // 如果没有session，则转向登出servlet
                RequestDispatcher rd = pageContext.getRequest().getRequestDispatcher(appName + "servlet/HtmlSignOffServlet");
                rd.forward(pageContext.getRequest(), pageContext.getResponse());
                output = null;
                return SKIP_BODY;
            } catch (Exception e) {
                return SKIP_BODY;
            }
        }

        // Body skipped; doEndTag then reports transactionFlowName through pageOut instead of
        // writing a form.
        if (StringUtil.isNullorEmpty(transactionFlowName)) {
            return SKIP_BODY;
        }
        // tokenHtml用来与session中的tokenCode进行比较
        String tokenHtml = "";
        if (this.token) {

            tokenHtml = context.getTokenHtmlHiddenField();
        }

        // htmlStr drops blank attributes and htmlHiddenStr drops blank hidden fields, so an unset
        // nextTransitionName or stateName leaves no input at all.
        this.output.append("<form  ").append(htmlStr("class", getCssClass())).append(htmlStr("id", this.id)).append(htmlStr("name", this.name)).append(
                htmlStr("action", appName + actionHtml(this.actionType))).append(htmlStr("method", this.method)).append(htmlStr("enctype", this.enctype))
                .append(htmlStr("target", this.target)).append(htmlStr("dir", this.dir)).append(htmlStr("title", this.title)).append(htmlStr("lang", this.lang))
                .append(htmlStr("accept", this.accept)).append(htmlStr("accept-charset", this.acceptCharset)).append(htmlStr("onreset", this.onreset)).append(htmlStr("onsubmit", this.onsubmit)).append(
                        htmlStr("onclick", this.onclick)).append(htmlStr("ondblclick", this.ondblclick)).append(htmlStr("onkeydown", this.onkeydown)).append(
                        htmlStr("onkeypress", this.onkeypress)).append(htmlStr("onkeyup", this.onkeyup)).append(htmlStr("onmousedown", this.onmousedown))
                .append(htmlStr("onmousemove", this.onmousemove)).append(htmlStr("onmouseout", this.onmouseout)).append(
                        htmlStr("onmouseover", this.onmouseover)).append(htmlStr("onmouseup", this.onmouseup)).append(htmlStr("onhelp", this.onhelp)).append(">").append(htmlHiddenStr("sessionId", sessionId)).append(
                htmlHiddenStr("netType", this.netType)).append(htmlHiddenStr("transactionFlowName", this.transactionFlowName)).append(
                htmlHiddenStr("nextTransitionName", this.nextTransitionName)).append(htmlHiddenStr("stateName", this.stateName)).append(tokenHtml);
        // Buffered so the body reaches doAfterBody as bodyContent instead of the page.
        return EVAL_BODY_BUFFERED;
    }

    public int doAfterBody() throws JspException {
        // Called once, since SKIP_BODY follows; the body lands after the hidden fields and before
        // the closing tag.
        if (bodyContent != null) {
            // 将Form标签内部的生成的Html代码存入form的output中。
            this.output.append(bodyContent.getString());
        }
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        // Within one request this is null only after the forward in doStartTag.
        if (output == null) {
            return SKIP_PAGE;
        }
        // These checks match the early exits of doStartTag, so a form whose opening tag was never
        // built is not closed and written; pageOut's result becomes the return value.
        if ("post".equalsIgnoreCase(this.getMethod())) {
        } else if ("get".equalsIgnoreCase(this.getMethod())) {
            return pageOut("method", "");
        }
        if (StringUtil.isNullorEmpty(this.getNetType())) {
            return pageOut("netType", "");
        }
        if (StringUtil.isNullorEmpty(transactionFlowName)) {
            return pageOut("transactionFlowName", "");
        }
        output.append("</form>");

        // 处理成html输出类型
        outHtmlStr(output.toString());
        // 最后清空
        output = null;
        return EVAL_PAGE;
    }

    /**
     * 
     * @param paramName
     *            属性名
     * @param param
     *            属性值
     */
    @Override
    public String htmlStr(String paramName, String param) {
        // Example: htmlStr("name", "f1") gives two spaces, name="f1", then three spaces; a null or
        // empty value gives "" so the attribute is left out.
        if (!StringUtil.isNullorEmpty(param)) {
            return "  " + paramName + "=" + "\"" + param + "\"" + "  " + " ";
        } else {
            return "";
        }
    }

    /**
     * 
     * @param paramName
     *            隐藏域的name
     * @param param
     *            隐藏域的值
     */
    public String htmlHiddenStr(String paramName, String param) {
        if (!StringUtil.isNullorEmpty(param) && !StringUtil.isNullorEmpty(paramName)) {
            // Example: htmlHiddenStr("netType", "0") gives a newline, <input type="hidden"
            // name="netType"  value="0">, and another newline; a blank name or value gives "".
            return "\n" + "<input type=\"hidden\" name=" + "\"" + paramName + "\"" + "  " + "value=" + "\"" + param + "\"" + ">" + "\n";
        } else {
            return "";
        }
    }

    /**
     * 
     * @param type
     *            action类型
     * @return 对应的servlet路径
     */
    public String actionHtml(final int type) {
        // Paths carry no leading slash and are appended to appName; unknown types return "".
        if (type == 1) {
            return "servlet/CBIRequestServlet";
        } else if (type == 2) {
            return "servlet/CBILogonRequestServlet";
        } else if (type == 3) {
            return "servlet/HtmlSignOffServlet";
        } else if (type == 4) {
            return "servlet/CBINoSessionRequestServlet";
        } else if (type == 5) {
            return "servlet/CBIFileUploadServlet";
        }
        return "";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getActionType() {
        return actionType;
    }

    /**
     * doStartTag may replace this value with 4 when the service fails to initialize.
     */
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getEnctype() {
        return enctype;
    }

    public void setEnctype(String enctype) {
        this.enctype = enctype;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getAccept() {
        return accept;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    public String getAcceptCharset() {
        return acceptCharset;
    }

    public void setAcceptCharset(String acceptCharset) {
        this.acceptCharset = acceptCharset;
    }

    public String getOnreset() {
        return onreset;
    }

    public void setOnreset(String onreset) {
        this.onreset = onreset;
    }

    public String getOnsubmit() {
        return onsubmit;
    }

    public void setOnsubmit(String onsubmit) {
        this.onsubmit = onsubmit;
    }

    public String getOnclick() {
        return onclick;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public String getOndblclick() {
        return ondblclick;
    }

    public void setOndblclick(String ondblclick) {
        this.ondblclick = ondblclick;
    }

    public String getOnkeydown() {
        return onkeydown;
    }

    public void setOnkeydown(String onkeydown) {
        this.onkeydown = onkeydown;
    }

    public String getOnkeypress() {
        return onkeypress;
    }

    public void setOnkeypress(String onkeypress) {
        this.onkeypress = onkeypress;
    }

    public String getOnkeyup() {
        return onkeyup;
    }

    public void setOnkeyup(String onkeyup) {
        this.onkeyup = onkeyup;
    }

    public String getOnmousedown() {
        return onmousedown;
    }

    public void setOnmousedown(String onmousedown) {
        this.onmousedown = onmousedown;
    }

    public String getOnmousemove() {
        return onmousemove;
    }

    public void setOnmousemove(String onmousemove) {
        this.onmousemove = onmousemove;
    }

    public String getOnmouseout() {
        return onmouseout;
    }

    public void setOnmouseout(String onmouseout) {
        this.onmouseout = onmouseout;
    }

    public String getOnmouseover() {
        return onmouseover;
    }

    public void setOnmouseover(String onmouseover) {
        this.onmouseover = onmouseover;
    }

    public String getOnmouseup() {
        return onmouseup;
    }

    public void setOnmouseup(String onmouseup) {
        this.onmouseup = onmouseup;
    }

    public String getOnhelp() {
        return onhelp;
    }

    public void setOnhelp(String onhelp) {
        this.onhelp = onhelp;
    }

    public String getTransactionFlowName() {
        return transactionFlowName;
    }

    public void setTransactionFlowName(String transactionFlowName) {
        this.transactionFlowName = transactionFlowName;
    }

    public String getNextTransitionName() {
        return nextTransitionName;
    }

    public void setNextTransitionName(String nextTransitionName) {
        this.nextTransitionName = nextTransitionName;
    }

    public Boolean getToken() {
        return token;
    }

    public void setToken(Boolean token) {
        this.token = token;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public ETPJspContextService getContext() {
        return context;
    }

    /**
     * doStartTag reassigns this field from the page's jspCtxSer attribute every time, so a value
     * set here does not reach the form.
     */
    public void setContext(ETPJspContextService context) {
        this.context = context;
    }

    public String getNetType() {
        return netType;
    }

    /**
     * Setting it empty makes doStartTag take the value from the service, or "0" if that is blank
     * too.
     */
    public void setNetType(String netType) {
        this.netType = netType;
    }
}
