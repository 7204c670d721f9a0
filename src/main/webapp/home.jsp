<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<jsp:useBean id="jspCtxSer" class="com.welbera.cbif.cbi.html.ETPJspContextService" scope="page"/>
<% jspCtxSer.initialize(request, response);
	String base = jspCtxSer.getAppFullWebPath();
	Object greeting = jspCtxSer.getValue("greeting"); %>
<html>
<head><title>Home</title></head>
<body>
<h1>Home</h1>
<p>sessionId: <span id="sessionId"><%=jspCtxSer.getSessionId()%></span></p>
<p>netType: <span id="netType"><%=jspCtxSer.getElementAt("netType", true).getValue()%></span></p>
<% if (greeting != null) { %><p>greeting: <span id="greeting"><%=greeting%></span></p><% } %>
<%=jspCtxSer.getExceptionMessage()%>
<form method="post" action="<%=base + jspCtxSer.getRequestServletUrl()%>">
<%=jspCtxSer.getRequiredHtmlHiddenFields("", "echoFlow")%>
<%=jspCtxSer.getErrorPageHtml("error.jsp")%>
Name: <input name="name"> <input type="submit" value="Send">
</form>
<p><a href="<%=jspCtxSer.getFullJspUrl(base + "upload.jsp")%>">Upload files</a></p>
<p><a href="<%=jspCtxSer.getFullJspUrl(base + jspCtxSer.getSignOffRequestServletUrl() + "?transactionFlowName=logoffFlow")%>">Sign off</a></p>
</body>
</html>
