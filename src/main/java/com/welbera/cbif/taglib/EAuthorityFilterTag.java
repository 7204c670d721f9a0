/*
 * Rewrites the buttons in its body according to the user's rights, pairing the k-th
 * comma-separated name with the k-th type="button" input. doStartTag loads the session's
 * itemIDIcoll list and resolves the names. doAfterBody counts the buttons, gets one flag per name
 * and rebuilds the body into html. doEndTag writes html, or writes errorMsg in red and skips the
 * rest of the page. The calls share state only through fields that doStartTag clears first.
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.base.TransactionFailException;
import com.welbera.cbif.util.ContextUtil;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;

/**
 * 
 * @ClassName: EAuthorityFilterTag.java
 * @Description: 权限过滤标签
 * 
 */
// 权限控制 基于标签的权限控制代码 实现权限过滤
public class EAuthorityFilterTag extends ETPBaseTag {
	private static final long serialVersionUID = 1L;

	private String action;// 权限的动作，disabled为禁止效果 hidden为隐藏效果
	private String transFlowNames;// 用','分割的交易编码
	private String scope;// attribute in different scope
	private IndexedCollection itemIdColl;// 权限列表

	private String html = "";// 输出的结果
	private String errorMsg = "";// 异常信息
	private String flowNames;// 解析后的交易编码

	public int doStartTag() throws JspException {
		// Cleared on each start because doEndTag chooses its output from these two fields alone; a
		// reused instance would otherwise repeat the last result.
		errorMsg = "";
		html = "";
		// 初始化上下文数据
		initTransCtx();
		// 得到session的权限列表
		Context context = ContextUtil.getContextByType(transCtx, "session");
		if (context == null) {
			errorMsg = "the Session Context is null!";
			return SKIP_BODY;
		}
		try {
			itemIdColl = (IndexedCollection) context.getElementAt("itemIDIcoll");
		} catch (ETPObjectNotFoundException e) {
			errorMsg = "the auth list[itemIDIcoll] is null!";
			return SKIP_BODY;
		}
		try {
			// Resolved against scope, so the list can come from context data; a blank result is an
			// error rather than an empty list.
			flowNames = ContextUtil.instantParmas(transCtx, scope, transFlowNames);
			if (StringUtil.isNullorEmpty(flowNames)) {
				errorMsg = "the attribute[transFlowNames] can't be null!";
				return SKIP_BODY;
			}
		} catch (TransactionFailException e) {
			errorMsg = e.getMessage();
			return SKIP_BODY;
		}

		return EVAL_BODY_BUFFERED;
	}

	public int doAfterBody() throws JspException {
		if (bodyContent != null) {
			String ret = bodyContent.getString();
			if (StringUtil.isNullorEmpty(ret))
				return SKIP_BODY;
			// 按','分割交易名
			String[] trans = flowNames.split(",");
			// split drops trailing empty strings, so "A,B," yields two names; one null slot is
			// added to make three, matching three buttons, and authorityFlags receives that slot
			// as a null entry.
			if (flowNames.trim().endsWith(","))// 把结尾问题解决掉
			{
				String[] temp = new String[trans.length + 1];
				System.arraycopy(trans, 0, temp, 0, trans.length);
				trans = temp;
			}

			int tranLen = trans.length;

			// 计算内容区的button数量
			String input = StringUtil.removeSpace(ret);
			String btnString = "type=\"button\"";
			int btnCount = 0;
			int startIndex = input.indexOf(btnString);
			while (startIndex != -1) {
				btnCount++;
				startIndex = input.indexOf(btnString, startIndex + btnString.length());
			}
			if (tranLen != btnCount) {
				errorMsg = "the count of transFlowNames and buttons is inconsistent";
				return SKIP_BODY;
			}
			// 验证权限
			Boolean[] flags = authorityFlags(trans);
			StringBuffer buf = new StringBuffer("");
			String subString = "";
			String tempString = "";
			int index = 0;
			String startString = "<input";
			// Cuts the body into chunks that start at "<input" and end at the next one or at the
			// body's end. Example: "<p><input a><input type="button" b>" gives "<p>", then "<input
			// a>" unchanged, then the button chunk passed through getHtml.
			startIndex = ret.indexOf(startString);
			while (startIndex != -1) {
				buf.append(ret.substring(0, startIndex));
				int endIndex = ret.indexOf(startString, startIndex + startString.length());
				if (endIndex == -1) {// 当为最后一个input时，选取到字符串的结尾
					endIndex = ret.length();
				}
				subString = ret.substring(startIndex, endIndex);
				tempString = StringUtil.removeSpace(subString);
				int typePos = tempString.indexOf(btnString);
				// 非按钮
				if (typePos == -1) {
					buf.append(subString);
				}
				// 按钮
				else {
					// index grows only on buttons, so the k-th button takes the k-th name's flag.
					Boolean fetch = flags[index++];
					buf.append(getHtml(fetch, subString));
				}

				if (endIndex < ret.length()) {
					ret = ret.substring(endIndex);
					startIndex = ret.indexOf(startString);
				} else {
					break;
				}
			}

			html = buf.toString();
		}
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		if (!StringUtil.isNullorEmpty(errorMsg)) {
			try {
				pageContext.getOut().write("<span><font color=\"red\">" + this.errorMsg + "</font></span>");
			} catch (IOException e) {
			}
			return SKIP_PAGE;
		}
		try {
			pageContext.getOut().write(this.html);
		} catch (IOException e) {
		}
		return EVAL_PAGE;
	}

	/**
	 * Every flag starts false. A blank name is allowed outright; otherwise the flag turns true at
	 * the first itemIdColl entry whose itemName equals the name. Entries without itemName are
	 * skipped.
	 */
	private Boolean[] authorityFlags(String[] transFlowNames) {
		Boolean[] results = new Boolean[transFlowNames.length];
		for (int i = 0; i < results.length; i++) {
			results[i] = false;
		}
		for (int k = 0; k < transFlowNames.length; k++) {
			if (StringUtil.isNullorEmpty(transFlowNames[k])) {
				results[k] = true;
				continue;
			}
			for (int i = 0; i < itemIdColl.size(); i++) {
				try {
					KeyedCollection tempCol = (KeyedCollection) itemIdColl.getElementAt(i);
					String tranFlowID = (String) tempCol.getElement("itemName").getValue();
					if (StringUtil.isNullorEmpty(transFlowNames[k]) || transFlowNames[k].equals(tranFlowID)) {
						results[k] = true;
						break;
					}
				} catch (ETPObjectNotFoundException e) {
					continue;
				}
			}
		}
		return results;
	}

	/**
	 * Permitted chunks come back unchanged. For a forbidden chunk, action disabled either inserts
	 * disabled="true" before "/>" or else ">", or overwrites an existing disabled value. Any other
	 * action returns an empty string, which also drops any text after the button up to the next
	 * input.
	 */
	private String getHtml(boolean flag, String raw) {
		// 无权限
		if (!flag) {
			StringBuffer buf = new StringBuffer("");
			if ("disabled".equalsIgnoreCase(action)) {
				// 不包括disabled
				int startIndex = raw.indexOf("disabled");
				if (startIndex == -1) {
					int endIndex = raw.indexOf("/>");
					if (endIndex == -1) {
						endIndex = raw.indexOf(">");
					}
					buf.append(raw.substring(0, endIndex).trim());
					// Example: <input type="button" value="Go"> becomes <input type="button"
					// value="Go" disabled="true" >.
					buf.append(" disabled=\"true\" ");
					buf.append(raw.substring(endIndex));
				} else {// 包括disabled
					int beginIndex = raw.indexOf("\"", startIndex + "disabled".length());
					int endIndex = raw.indexOf("\"", beginIndex + 1);
					buf.append(raw.substring(0, beginIndex + 1));
					buf.append("true");
					buf.append(raw.substring(endIndex));
				}
			} else if ("hidden".equalsIgnoreCase(action)) {

			}
			return buf.toString();
		} else {
			return raw;
		}
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getTransFlowNames() {
		return transFlowNames;
	}

	public void setTransFlowNames(String transFlowNames) {
		this.transFlowNames = transFlowNames;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
}
