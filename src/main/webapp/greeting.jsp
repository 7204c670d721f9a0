<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<jsp:useBean id="jspCtxSer" class="com.welbera.cbif.cbi.html.ETPJspContextService" scope="page"/>
<% jspCtxSer.setTransContext(request); %>
<html>
<head><title>Greeting</title></head>
<body>
<p>greeting: <span id="greeting"><%=jspCtxSer.getValue("greeting")%></span></p>
</body>
</html>
