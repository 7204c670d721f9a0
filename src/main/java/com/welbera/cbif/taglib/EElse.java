/*
 * Outputs its body only when the preceding if or elseif chain stored ifResult as false in the
 * transaction-flow context of the page's jspCtxSer service. doAfterBody reads the flag and buffers
 * the body when it is false. It then removes the shared state: the whole context if it is named
 * ifElseContext, the data collection if it is named ifElseDataCollection, or else just the
 * ifResult element. doEndTag writes the buffered body.
 */
package com.welbera.cbif.taglib;

import com.welbera.cbif.cbi.html.ETPJspContextService;
import com.welbera.cbif.etp.base.ETPConstance;

import javax.servlet.jsp.JspException;

/**
 * 对应else标签
 * 
 * @ClassName: EElse
 * 
 */
public class EElse extends ETPBaseTag {
    private static final long serialVersionUID = 1L;

    private StringBuffer output; // 输出内容
    private ETPJspContextService ctxService;
     /**
      * Starts true so that, with no stored flag, nothing is buffered.
      */
     private boolean ifResult = true;

    @Override
    public int doAfterBody() throws JspException {
    	ctxService = (ETPJspContextService) this.pageContext.findAttribute("jspCtxSer");
        if (ctxService != null && ctxService.getTransFlowContext() != null) {
            try {
                // A missing or non-Boolean value throws here; the exception is only logged and
                // ifResult keeps its previous value.
                ifResult = (Boolean) ctxService.getTransFlowContext().getDataCollection().getValueAt("ifResult");
                if (ifResult == false) {
                    output = new StringBuffer("");
                    if (bodyContent != null) {
                        output.append(bodyContent.getString());
                    }
                }
            } catch (Exception e) {
                ETPConstance.sendMessageToMonitor(" Else Tag Get If Result Exception>> ", e);
            }
            // Runs whatever the flag was, so the next chain on the page does not see this one's
            // result.
            try {
                if (ctxService.getTransFlowContext().getName().equals("ifElseContext")) {
                    ctxService.setTransFlowContext(null);
                } else {
                    if (ctxService.getTransFlowContext().getDataCollection().getName().equals("ifElseDataCollection")) {
                        ctxService.getTransFlowContext().setDataCollection(null);
                    } else {
                        ctxService.getTransFlowContext().getDataCollection().removeElementAt("ifResult");
                    }
                }
            } catch (Exception e) {
                ETPConstance.sendMessageToMonitor(" Else Tag Remove IfElseContext Exception>> ", e);
            }
        }
        return SKIP_BODY;
    }

    /*
     *  (non-Javadoc)
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     */
    @Override
    public int doEndTag() throws JspException {
        if (output != null) {
            String strOutput = output.toString();
            outHtmlStr(strOutput);
            output = null;
        }
        // Output and flag are reset so a reused instance starts with nothing buffered and the flag
        // true.
        ifResult = true;
        return EVAL_PAGE;
    }

}
