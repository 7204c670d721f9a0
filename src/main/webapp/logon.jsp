<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<jsp:useBean id="jspCtxSer" class="com.welbera.cbif.cbi.html.ETPJspContextService" scope="page"/>
<% String base = jspCtxSer.getAppFullWebPath(request); %>
<html>
<head><title>Log on</title></head>
<body>
<h1>Log on</h1>
<form method="post" action="<%=base + jspCtxSer.getLogonRequestServletUrl()%>">
User: <input name="userName"><br>
Code: <input name="checkCode"> <img src="<%=base + jspCtxSer.getRandomImageServletUrl()%>" alt="code"><br>
<input type="submit" value="Log on">
</form>
</body>
</html>
