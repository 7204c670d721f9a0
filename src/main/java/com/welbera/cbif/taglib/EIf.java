/*
 * Conditionally outputs its body: when test is true the body is buffered and written at the end
 * tag, otherwise nothing is written. It also stores the test result as "ifResult" in the flow
 * context of an ETPJspContextService shared through the "jspCtxSer" attribute. The service,
 * context and data collection are each created on first use, so later tags can read the result.
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.cbi.html.ETPJspContextService;
import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.KeyedCollection;

import javax.servlet.jsp.JspException;

public class EIf extends ETPBaseTag {
	private static final long serialVersionUID = 1L;
	private StringBuffer buffer;
	private Boolean test = false;
	private ETPJspContextService ctxService;

	@Override
	public int doStartTag() throws JspException {
		buffer = new StringBuffer("");
		// 将判断结果放入对上下文中
		ctxService = (ETPJspContextService) pageContext.findAttribute("jspCtxSer");
		if (ctxService == null) {
			ctxService = new ETPJspContextService();
			pageContext.setAttribute("jspCtxSer", ctxService);
		}
		try {
			if (ctxService.getTransFlowContext() == null) {
				Context transFlowcontext = new Context("ifElseContext");
				ctxService.setTransFlowContext(transFlowcontext);
			}
			if (ctxService.getTransFlowContext().getDataCollection() == null) {
				KeyedCollection kColl = new KeyedCollection("ifElseDataCollection");
				ctxService.getTransFlowContext().setDataCollection(kColl);
			}
			// addElement is tried first; if it throws, setValueAt is used to store the value
			// instead.
			try{
				ctxService.getTransFlowContext().getDataCollection().addElement("ifResult", getTest());
			}catch(Exception e){
				ctxService.getTransFlowContext().getDataCollection().setValueAt("ifResult", getTest());
			}
			
		} catch (Exception e) {
		}
		return test ? EVAL_BODY_BUFFERED : SKIP_BODY;
	}
	@Override
	public int doAfterBody() throws JspException {
		if(bodyContent != null){
			buffer.append(bodyContent.getString());
		}
		// Returning SKIP_BODY here means the buffered body is evaluated only once.
		return SKIP_BODY;
	}
	@Override
	public int doEndTag() throws JspException {
		outHtmlStr(buffer.toString());
		buffer = null;
		return EVAL_PAGE;
	}

	public Boolean getTest() {
		return test;
	}

	public void setTest(Boolean test) {
		this.test = test;
	}

}
