package com.welbera.cbif.taglib;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.TransactionFailException;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * Writes the display message of a failed transaction.
 *
 *
 */
public class ErrorTag extends ETPBaseTag {

	private static final long serialVersionUID = 1L;

	private Context context = null;

	/**
	 * Looks up the transaction flow context; the body is skipped only if the lookup fails.
	 */
	public int doStartTag() throws JspException {
		try {
			context = (Context) pageContext.findAttribute("transFlowCtx");
			return EVAL_BODY_INCLUDE;
		} catch (Exception e) {
			return SKIP_BODY;
		}
	}

	/**
	 * Writes the error message; without a context nothing is written. The rest of the page is skipped if writing fails.
	 */


	public int doEndTag()
		throws JspException {

        JspWriter out = pageContext.getOut();

		if (context == null)
			return EVAL_PAGE;

        try {
        	out.write(getErrorMessage());
        	return EVAL_PAGE; 
        } catch (IOException ex) {
        }

        return SKIP_PAGE;

	}

	// get the display message for the saved exception object.  If there is no exception saved in the context then return ""

	private String getErrorMessage() {

		TransactionFailException transException;

		try {
			transException = (TransactionFailException) context.getValueAt ("transException");
		} catch (Exception ex) {
			return "";
		}

		String errString;

		try {
			errString = transException.getDisplayMessage();
		} catch (Exception ex) {
			return "";
		}
		if (errString == null)
			return "";
		return errString;

	}
}
