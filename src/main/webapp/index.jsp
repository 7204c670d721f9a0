<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>CBIF</title></head>
<body>
<h1>CBIF</h1>
<p><a href="logon.jsp">Log on</a></p>
</body>
</html>
