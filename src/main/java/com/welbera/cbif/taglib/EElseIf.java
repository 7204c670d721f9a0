/*
 * Runs an elseif branch using the ifResult flag that an earlier if or elseif stored in the
 * transaction-flow context of the page's jspCtxSer service. doStartTag includes the body only when
 * the stored flag is false and test is true, and then removes the shared state the same way the
 * else tag does. When test is false it leaves false stored and skips the body. With no service, no
 * context or no stored flag, ifResult stays true and the body is skipped.
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.cbi.html.ETPJspContextService;
import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.KeyedCollection;

import javax.servlet.jsp.JspException;

/**
 * 对应else if标签
 * 
 * @ClassName: EElseIf
 * 
 */
public class EElseIf extends ETPBaseTag {
	private static final long serialVersionUID = 1L;

	private boolean test = false;
	/**
	 * true means some branch already matched; doEndTag restores it so each use starts from true.
	 */
	private boolean ifResult = true;
	private ETPJspContextService ctxService;

	/**
	 * test属性的set 当前标签判断条件
	 * 
	 * @param test
	 *            判断条件
	 */
	public void setTest(boolean test) {
		this.test = test;
	}

	/**
	 * test属性的get
	 * 
	 * @return 当前标签的condition
	 */
	public boolean isTest() {
		return this.test;
	}
	
	public int doStartTag() throws JspException {
		this.ctxService = (ETPJspContextService) this.pageContext.findAttribute("jspCtxSer");
		if (this.ctxService != null && this.ctxService.getTransFlowContext() != null) {
			try {
				// Reads the earlier result, then stores whether this or an earlier branch matched, so
				// a following else or elseif sees it.
				this.ifResult = (Boolean) this.ctxService.getTransFlowContext().getDataCollection().getValueAt("ifResult");
				this.ctxService.getTransFlowContext().getDataCollection().setValueAt("ifResult", this.ifResult || this.isTest());
			} catch (Exception e) {
				ETPConstance.sendMessageToMonitor(" ElseIf Tag Get If Result Exception>>", e);
			}
		}
		// false only when a stored flag of false was read above.
		if (this.ifResult == false) {
			if (this.test) {
				/** 当前条件成立,移除变量并且输出body **/
				try {
					// With the state cleared, a later else or elseif in the same chain finds no
					// flag and so skips its body.
					if (this.ctxService.getTransFlowContext().getName().equals("ifElseContext")) {
						this.ctxService.setTransFlowContext(null);
					} else {
						if (this.ctxService.getTransFlowContext().getDataCollection().getName().equals("ifElseDataCollection")) {
							this.ctxService.getTransFlowContext().setDataCollection(null);
						} else {
							this.ctxService.getTransFlowContext().getDataCollection().removeElementAt("ifResult");
						}
					}
				} catch (Exception e) {
					ETPConstance.sendMessageToMonitor(" ElseIf Tag Remove IfElseContext Exception>> ", e);
				}
				return EVAL_BODY_INCLUDE;
			} else {
				/** 当前条件不成立,记录判定结果并跳过body **/
				if (this.ctxService == null) {

					this.ctxService = new ETPJspContextService();
				}
				try {
					if (this.ctxService.getTransFlowContext() == null) {
						Context tempTransFlowContext = new Context("ifElseContext");
						this.ctxService.setTransFlowContext(tempTransFlowContext);
					}
					if (this.ctxService.getTransFlowContext().getDataCollection() == null) {
						KeyedCollection dataCollection = new KeyedCollection("ifElseDataCollection");
						this.ctxService.getTransFlowContext().setDataCollection(dataCollection);
					}
					try {
						// addElement fails when ifResult already exists, and setValueAt then
						// overwrites it; the stored value is test, which is false here.
						this.ctxService.getTransFlowContext().getDataCollection().addElement("ifResult", this.isTest());
					} catch (Exception e) {
						this.ctxService.getTransFlowContext().getDataCollection().setValueAt("ifResult", this.isTest());
					}
				} catch (Exception e) {
				}
				return SKIP_BODY;
			}
		}
		return SKIP_BODY;
	}

	public int doAfterBody() throws JspException {
		StringBuffer output = null;
		if (this.bodyContent != null) {
			output.append(bodyContent.getString());
		}
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		this.ifResult = true;
		return EVAL_PAGE;
	}

}
