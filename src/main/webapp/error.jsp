<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.welbera.cbif.etp.base.ETPException"%>
<jsp:useBean id="jspCtxSer" class="com.welbera.cbif.cbi.html.ETPJspContextService" scope="page"/>
<% try {
		jspCtxSer.initialize(request, response);
	} catch (Exception e) {
	}
	String[] errors = jspCtxSer.getCrossValidationErrorList();
	Object transEx = jspCtxSer.getValue("transException"); %>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<%=jspCtxSer.getExceptionMessage()%>
<% if (errors != null) for (String e : errors) { %><p class="error"><%=e%></p><% } %>
<% if (transEx instanceof ETPException) { %><p class="error"><%=((ETPException) transEx).getMessage()%></p><% } %>
<p><a href="<%=jspCtxSer.getAppFullWebPath(request)%>logon.jsp">Log on</a></p>
</body>
</html>
