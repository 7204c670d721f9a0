/*
 * Turns the result of a processed transaction into an HTTP response for the HTML channel.
 * handleChannelResponse finds the transaction-flow context, first on the entity and then in the
 * request attribute transFlowCtx. It passes the entity to a named ChannelResponseBean, or to
 * defaultProcessResponse when none is found. defaultProcessResponse either writes XML straight to
 * the response writer or builds a page URL and forwards, includes or redirects to it. Errors fall
 * through handleResponseException and defaultProcessException, which forwards to a configured
 * error page, and end in handleError, which fills a template file and writes it out.
 */
package com.welbera.cbif.cbi.html;

import com.welbera.cbif.cbi.base.AbstractChannelResponseHandler;
import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.cbi.base.CBIInvalidRequestException;
import com.welbera.cbif.cbi.base.ChannelHandlerMgr;
import com.welbera.cbif.cbi.base.ChannelResponseBean;
import com.welbera.cbif.cbi.base.ValidateRequestService;
import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.TransactionFailException;
import com.welbera.cbif.etp.session.CBISessMgr;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HtmlChannelResponseHandler extends AbstractChannelResponseHandler {

	/**
	 * 此处对服务处理后的结果进行处理
	 */
	public void handleChannelResponse(CBIEntity cbiEntity) throws ETPException {
		HttpServletRequest httpRequest = (HttpServletRequest) cbiEntity
				.getChannelRequest();
		try {
			Context transContext = cbiEntity.getTransFlowContext();
			// The entity may carry no flow context, so the copy stored on the request under
			// transFlowCtx is tried before giving up.
			if (transContext == null) {
				transContext = (Context) httpRequest.getAttribute("transFlowCtx");
			}
			// With no context at all, the exception stored under htmlException is passed on to the
			// error path; it may be null.
			if (transContext != null) {
				ChannelResponseBean resBean = getChannelResponseBean(cbiEntity);
				if (resBean != null) {
					resBean.processResponse(cbiEntity);
				} else
					defaultProcessResponse(cbiEntity);
			} else {
				// if transaction flow context is null, process exception.
				handleResponseException(cbiEntity, (ETPException) (httpRequest
						.getAttribute("htmlException")));
			}
		} catch (Exception e) {
			// Failures from the bean or from default processing are turned into an error response
			// here, and the finally block still runs after this return.
			handleResponseException(cbiEntity, e);
			return;
		} finally {
			// trxType为0时,如有交易异常则释放session
			if (cbiEntity.getTrxType() == 0) {
				// Runs for trxType 0 on both the normal and the error path; releaseSession only
				// acts when the context holds a transException.
				releaseSession(cbiEntity);
			}
		}
	}

	/**
	 * 根据交易上下文输出应答页面或xml结果
	 * @param cbiEntity
	 * @throws Exception
	 * @throws ETPException
	 */
	private void defaultProcessResponse(CBIEntity cbiEntity)
			throws Exception, ETPException {
		HttpServletRequest httpRequest = (HttpServletRequest) cbiEntity
				.getChannelRequest();
		HttpServletResponse httpResponse = (HttpServletResponse) cbiEntity
				.getChannelResponse();
		Context tranContext = cbiEntity.getTransFlowContext();
		if (tranContext == null)
			tranContext = (Context) httpRequest.getAttribute("transFlowCtx");

		/* 获取replyPage值 */
		String replyPage = null;
		try {
			replyPage = (String) tranContext
					.getValueAt("replyPage");

			// A missing key is swallowed below and leaves replyPage null. A present but blank
			// value throws a plain ETPException, which that catch does not handle, so it reaches
			// handleChannelResponse.
			if (replyPage == null || replyPage.trim().length() == 0)
				throw new ETPException("Failed to get replayPage path!");

		} catch (ETPObjectNotFoundException e) {
		}

		/* 如果replyPage以"image:"开头，则什么都不干，直接返回 */
		if (replyPage != null
				&& replyPage.trim().toLowerCase().startsWith("image:"))
			return;

		String isXMLRequest = (String) cbiEntity
				.getRequestValue("xmlRequest");
		// XML requests skip page dispatch entirely; the body is written directly and nothing is
		// forwarded.
		if (isXMLRequest != null  && "true".equalsIgnoreCase(isXMLRequest) ) {
			// 直接将交易返回的正常的xml信息输出
			TransactionFailException transEx = null;
			try {
				transEx = (TransactionFailException) tranContext
						.getValueAt("transException");
			} catch (ETPObjectNotFoundException e) {
			}
			String resultStr = null;
			// With no transException the prepared resultXmlStr is sent, or an error element if it
			// is absent. With one, its code and display message are escaped into an error element.
			if (transEx == null) {
				try {
					resultStr = (String) tranContext
							.getValueAt("resultXmlStr");
				} catch (ETPObjectNotFoundException e) {
					resultStr = "<error>ErrorMessage:resultXmlStr not found in transCtx</error>";
				}
			} else {
				resultStr = "<error>ErrorCode:" + escapeHtml(transEx.getCode())
						+ "\nErrorMessage:" + escapeHtml(transEx.getDisplayMessage())
						+ "</error>";
			}
			// The content type, and with it the charset, is set before getWriter is called, so the
			// writer uses that encoding.
			setContentType(cbiEntity);
			PrintWriter pw = httpResponse.getWriter();
			pw.println(resultStr);
			pw.flush();
			pw.close();
			return;
		}

		// A nextFlowFlag of "true" means the reply is a redirect back to this servlet, with
		// replyPage used as the query string.
		String nextFlowFlag = null;
		try {
			nextFlowFlag = (String) tranContext
					.getValueAt("nextFlowFlag");
		} catch (ETPObjectNotFoundException e) {
		}
		String netType = (String) cbiEntity
				.getRequestValue("netType");
		String sessionFlag = (String) cbiEntity
				.getRequestValue("noSessionReq");

		/* 获取请求页面路径 */

		String url = null;
		// noSessionReq为true时不使用session
		if (ChannelHandlerMgr.getInstance().runInSession(cbiEntity.getChannelType() )
				&& !"true".equals(sessionFlag)) {
			// In session mode the sessionId comes from the flow context, and getValueAt throws if
			// it is absent.
			String sessionId = (String) tranContext
					.getValueAt("sessionId");
			if ("true".equals(nextFlowFlag)) {
				// For example, request URI /app/cbi, replyPage trxCode=A01 and session S give
				// /app/cbi?trxCode=A01&sessionId=S&netType=…&pageId=<next page id>. A null netType
				// becomes the text "null" through String.valueOf before encoding.
				url = httpRequest.getRequestURI() + "?" + replyPage
						+ "&sessionId=" + sessionId
						+ "&netType=" + URLEncoder.encode(String.valueOf(netType), "UTF-8")
						+ "&pageId="
						+ ValidateRequestService.getInstance()
								.getNextPageId(sessionId);
			} else {
				try {
					// The page path is the session's jspBasePath plus replyPage. If the base path
					// is missing, a monitor message is sent and url stays null, yet it is still
					// handed to forward.
					Context sessCtx = CBISessMgr.getInstance()
							.getContextBySessionId(sessionId);
					url = sessCtx
							.getValueAt("jspBasePath")
							+ replyPage;
				} catch (ETPObjectNotFoundException e) {
					ETPConstance.sendMessageToMonitor("->CBI",
							new ETPException("JSPBASEPATH not found. "
									+ e.getMessage()));
				}
			}
		} else {
			if ("true".equals(nextFlowFlag)) {
				url = httpRequest.getRequestURI() + "?" + replyPage
						+ "&netType=" + URLEncoder.encode(String.valueOf(netType), "UTF-8");
			} else {
				// Defaults to "" so that a missing htmlClient.filePath setting leaves replyPage
				// alone as the path.
				String filePath = "";
				try {
					filePath = (String) ETPConfigs.getETPConfigs()
							.getSettings().getValueAt(
									"htmlClient.filePath");
				} catch (ETPObjectNotFoundException e) {
					ETPConstance.sendMessageToMonitor("->CBI",
							new ETPException("HtmlClient.FilePath not found. "
									+ e.getMessage()));
				}
				url = filePath + replyPage;
			}
		}
		forward(url, cbiEntity, nextFlowFlag);
	}

	/**
	 * Redirects when nextFlowFlag is "true". Otherwise it includes when pageInclude is "true" in
	 * any case, and forwards in every other case. Any failure is routed to
	 * handleResponseException.
	 */
	protected void forward(String urlPath, CBIEntity cbiEntity,
			String nextFlowFlag) {
		try {
			HttpServletRequest httpRequest = (HttpServletRequest) cbiEntity
					.getChannelRequest();
			HttpServletResponse httpResponse = (HttpServletResponse) cbiEntity
					.getChannelResponse();
			ServletContext wc = ((HttpServlet) cbiEntity
					.getChannelAdaptor()).getServletConfig()
					.getServletContext();
			RequestDispatcher rd = wc.getRequestDispatcher(urlPath);
			String pageInclude = (String) cbiEntity
					.getRequestValue("pageInclude");
			if("true".equals(nextFlowFlag))
				httpResponse.sendRedirect(urlPath);
			else if ("true".equalsIgnoreCase(pageInclude)) {
				rd.include(httpRequest, httpResponse);
			} else {
				rd.forward(httpRequest, httpResponse);
			}
		} catch (Exception e) {
			handleResponseException(cbiEntity, e);
		}
	}

	/**
	 * Same dispatch as forward but without the redirect case. Failures go straight to
	 * handleException, so a failing error page does not re-enter defaultProcessException.
	 */
	protected void exceptionForward(String urlPath, CBIEntity cbiEntity) {
		try {
			HttpServletRequest httpRequest = (HttpServletRequest) cbiEntity
					.getChannelRequest();
			HttpServletResponse httpResponse = (HttpServletResponse) cbiEntity
					.getChannelResponse();
			ServletContext wc = ((HttpServlet) cbiEntity
					.getChannelAdaptor()).getServletConfig()
					.getServletContext();
			RequestDispatcher rd = wc.getRequestDispatcher(urlPath);
			String pageInclude = (String) cbiEntity
					.getRequestValue("pageInclude");
			if ("true".equalsIgnoreCase(pageInclude)) {
				rd.include(httpRequest, httpResponse);
			} else {
				rd.forward(httpRequest, httpResponse);
			}
		} catch (Exception e) {
			handleException(cbiEntity, e);
		}
	}

	/**
	 * Any failure in reading netType, including a null flow context, leaves it as "" before the
	 * charset lookup.
	 */
	protected void setContentType(CBIEntity cbiEntity) {
		HttpServletResponse httpResponse = (HttpServletResponse) cbiEntity
				.getChannelResponse();

		String netType = "";
		try {
			netType = (String) cbiEntity.getTransFlowContext().getValueAt(
					"netType");
		} catch (Exception e) {

		}
		String charSet = ETPConstance.getCharSet(netType, true);

		httpResponse.setContentType("text/html; charset=" + charSet);
	}

	/**
	 * A session is released only when the flow context holds a transException. Lookup or release
	 * failures are ignored.
	 */
	private static void releaseSession(CBIEntity cbiEntity) { // 释放sessionId
		if (cbiEntity.getTransFlowContext() != null) {

			try {
				Object transException = null;
				transException = cbiEntity.getTransFlowContext()
						.getValueAt("transException");
				if (transException != null) {
					// 交易出现异常时释放session
					String sessionId = (String) cbiEntity.getTransFlowContext()
							.getValueAt("sessionId");
					CBISessMgr.getInstance().releaseSession(sessionId);
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * If the bean or the default error handling throws, the original exception ex, not the new
	 * one, is reported through handleException.
	 */
	public void handleResponseException(CBIEntity cbiEntity, Exception ex) {
		try {
			ChannelResponseBean resBean = getChannelResponseBean(cbiEntity);
			if (resBean != null) {
				resBean.processErrorResponse(cbiEntity, ex);
			} else
				defaultProcessException(cbiEntity, ex);
		} catch (Exception e) {
			handleException(cbiEntity, ex);
		}
	}

	/**
	 * A missing or blank RESType selects "defaultBean". The result may be null, and callers then
	 * fall back to their default processing.
	 */
	public ChannelResponseBean getChannelResponseBean(CBIEntity cbiEntity) {
		String RESBeanName = (String) cbiEntity
				.getRequestValue( "RESType");

		if (RESBeanName == null || RESBeanName.trim().length() == 0) {
			RESBeanName = "defaultBean";
		}
		return ChannelHandlerMgr.getInstance().getChannelHandler(
				cbiEntity.getChannelType()).getChannelResponseBean(RESBeanName);
	}

	/**
	 * The exception is stored on the request as "exception" before dispatch, so the forwarded
	 * error page can read it.
	 */
	public void defaultProcessException(CBIEntity cbiEntity, Exception ex) {
		HttpServletRequest httpRequest = (HttpServletRequest) cbiEntity
				.getChannelRequest();
		HttpServletResponse httpResponse = (HttpServletResponse) cbiEntity
				.getChannelResponse();
		httpRequest.setAttribute("exception", ex);
		try {
			String isXMLRequest = (String) cbiEntity
					.getRequestValue("xmlRequest");
			if (isXMLRequest != null && "true".equalsIgnoreCase(isXMLRequest) ) {
				// 直接输出xml格式的错误信息
				String resultStr = "";
				// A null exception yields an empty body in the XML reply.
				if (ex != null) {
					resultStr = "<error>ErrorMessage:\n" + escapeHtml(ex.getMessage())
							+ "</error>";
				}
				setContentType(cbiEntity);
				PrintWriter pw = httpResponse.getWriter();
				pw.println(resultStr);
				pw.flush();
				pw.close();
				return;
			}

			String urlPath = null;
			String noSessionRequest = (String) cbiEntity
					.getRequestValue("noSessionReq");
			if (ChannelHandlerMgr.getInstance().runInSession(
					cbiEntity.getChannelType() )
					&& !"true".equals(noSessionRequest)) {
				// Unlike defaultProcessResponse, the sessionId here is read from the request
				// values, not from the flow context.
				String sessionId = (String) cbiEntity
						.getRequestValue("sessionId");

				Context sessCtx = CBISessMgr.getInstance()
						.getContextBySessionId(sessionId);
				// A missing session context becomes an ETPException, which the outer catch sends
				// to handleException.
				if (sessCtx == null) {
					throw new ETPException("Fail to get session context!");
				}
				String netType = null;
				try {
					netType = (String) sessCtx
							.getValueAt("netType");
				} catch (Exception e) {
					netType = (String) cbiEntity.getRequestValue("netType");
				}

				// The error page key is "errorPage" plus netType; for example, netType 01 reads
				// errorPage01. In this branch a null netType gives the key errorPagenull.
				urlPath = (String) sessCtx.getValueAt("jspBasePath")
						+ ETPConfigs.getETPConfigs().getSessionConfigs()
								.getValueAt("errorPage" + netType);
			} else {
				// Outside a session, a null netType becomes "", so the plain errorPage key is
				// used.
				String netType = (String) cbiEntity
						.getRequestValue("netType");
				if (netType == null)
					netType = "";
				urlPath = (String) ETPConfigs.getETPConfigs().getSettings()
						.getValueAt("htmlClient.filePath")
						+ ETPConfigs.getETPConfigs().getSessionConfigs()
								.getValueAt("errorPage" + netType);
			}
			exceptionForward(urlPath, cbiEntity);
		} catch (Exception e) {
			handleException(cbiEntity, ex);
		}
	}

	/**
	 * A live session gives an empty link. Otherwise an opening anchor is built to the context path
	 * plus htmlClient.homePage, or logon.jsp by default, and handleError supplies the closing
	 * </a>.
	 */
	protected void handleException(CBIEntity cbiEntity, Exception ex) {
		// 会话不存在时,提示链接指向登录页面
		String linkMsg = null;
		HttpServletRequest httpRequest = (HttpServletRequest) cbiEntity
				.getChannelRequest();
		String sessionId = (String) cbiEntity
				.getRequestValue("sessionId");

		Context sessCtx = CBISessMgr.getInstance().getContextBySessionId(sessionId);
		if (sessionId != null && sessCtx != null) {
			linkMsg = "";
		} else {
			String homePath = "logon.jsp";
			try {
				homePath = (String) ETPConfigs.getETPConfigs().getSettings()
						.getValueAt("htmlClient.homePage");
			} catch (ETPObjectNotFoundException e) {
			}

			linkMsg = "<a target='_top' href='"
					+ httpRequest.getContextPath() + "/" + homePath + "'>";
		}
		handleError(cbiEntity, ex, linkMsg);
	}

	protected void handleError(CBIEntity cbiEntity, Exception ex,
			String linkMsg) {
		// trxType 0 is treated as a login transaction, which changes the wording of the first
		// placeholder.
		boolean isLogin = (cbiEntity.getTrxType() == 0);
		TransactionFailException transEx = null;
		// Every case is normalised to a TransactionFailException. Invalid-request errors keep
		// their code, location and message, other exceptions get ETP_SYS_001, and a null exception
		// gets ETP_SYS_002.
		if (ex != null) {
			if (TransactionFailException.class.isInstance(ex))
				transEx = (TransactionFailException) ex;
			else if (CBIInvalidRequestException.class.isInstance(ex)) {
				CBIInvalidRequestException cbiEx = (CBIInvalidRequestException) ex;
				transEx = new TransactionFailException(cbiEx.getCode(), cbiEx
						.getErrorLocation(), cbiEx.getErrorMsg(), ETPConstance
						.getExceptionStackMsg(cbiEx));
			} else
				transEx = new TransactionFailException("ETP_SYS_001",
						"HtmlChannelResponseHandler.handleError", "["
								+ ex.toString() + "]:" + ex.getMessage(),
						ETPConstance.getExceptionStackMsg(ex));
		} else {
			transEx = new TransactionFailException("ETP_SYS_002",
					"HtmlChannelResponseHandler.handleError",
					"unKnown system error. ", "");
		}
		// 错误页面模板,<$1>和<$2>为占位符
		String pageFile = ETPConstance.getASCIIFileContent(ETPConstance
				.getFilePath("etphtm.msg"));
		// The fallback text has no placeholders, so it is written out unchanged.
		if (pageFile == null)
			pageFile = "no file " + ETPConstance.getFilePath("etphtm.msg")
					+ " found. ";

		int flagPostion = pageFile.indexOf("<$1>");
		if (flagPostion != -1) {
			StringBuffer errMsgToDisplay = new StringBuffer();
			errMsgToDisplay.append("错误编码：");
			errMsgToDisplay.append(escapeHtml(transEx.getCode()));
			errMsgToDisplay.append("<br/>");
			if (isLogin) {
				errMsgToDisplay.append("登录系统失败,请");
				errMsgToDisplay.append(linkMsg);
				errMsgToDisplay.append("重新尝试！</a><br/>");
				errMsgToDisplay.append("错误信息：");
				errMsgToDisplay.append(escapeHtml(transEx.getTitle()));
			} else {
				// Only a link whose home path contains ".jsp" triggers the session-timeout
				// wording. Otherwise the display message is shown, or a default busy message when
				// it is blank.
				if (linkMsg.indexOf(".jsp") != -1) {
					errMsgToDisplay.append("提示：您的会话已经超时,或您已退出。");
					errMsgToDisplay.append(linkMsg);
					errMsgToDisplay.append("重新登录！</a><br/>");
				} else {
					String dispMsgToGUI = transEx.getDisplayMessage();
					if (dispMsgToGUI == null || dispMsgToGUI.trim().length() == 0)
						dispMsgToGUI ="系统忙或交易出现异常，请稍候再试！";
					
					errMsgToDisplay.append(escapeHtml(dispMsgToGUI));
					errMsgToDisplay.append("<br/>");
					errMsgToDisplay.append("错误信息：");
					errMsgToDisplay.append(escapeHtml(transEx.getTitle()));
				}
			}
			errMsgToDisplay.append("<br/>");
			// Replaces only the first <$1>; the 4 skips the placeholder's own length.
			pageFile = pageFile.substring(0, flagPostion)
					+ errMsgToDisplay.toString()
					+ pageFile.substring(flagPostion + 4);
		}

		flagPostion = pageFile.indexOf("<$2>");
		if (flagPostion != -1) {
			StringBuffer detailErrMsg = new StringBuffer("");
			// Location and detail are left out when the session-timeout link is shown, and <$2> is
			// then replaced by nothing.
			if (linkMsg.indexOf(".jsp") == -1) {
				detailErrMsg.append("出错位置：");
				detailErrMsg.append(escapeHtml(transEx.getErrorLocation()));
				detailErrMsg.append("<br/>详细内容：");
				detailErrMsg.append(escapeHtml(transEx.getMessage()));
				detailErrMsg.append("<br/>");
			}
			pageFile = pageFile.substring(0, flagPostion)
					+ detailErrMsg.toString()
					+ pageFile.substring(flagPostion + 4);
		}
		handle(cbiEntity, pageFile);
	}

	/**
	 * Returns null for null input. For example, a<b becomes a&lt;b. Callers append the result to a
	 * StringBuffer, where a null appears as the text "null".
	 */
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * With no response object the page text goes to System.err. An IOException while writing is
	 * ignored.
	 */
	protected void handle(CBIEntity cbiEntity, String errMsgToDisplay) {
		HttpServletResponse httpResponse = null;
		if ((httpResponse = (HttpServletResponse) cbiEntity
				.getChannelResponse()) != null) {
			setContentType(cbiEntity);
			PrintWriter pw;
			try {
				pw = httpResponse.getWriter();

				pw.println(errMsgToDisplay);
				pw.close();
			} catch (IOException e) {
			}

		} else {
			System.err
					.println("HtmlChannelResponseHandler:handleException():");
			System.err.println("Exception message: " + errMsgToDisplay);
		}
	}
}
