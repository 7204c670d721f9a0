<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.net.URLEncoder"%>
<jsp:useBean id="jspCtxSer" class="com.welbera.cbif.cbi.html.ETPJspContextService" scope="page"/>
<% jspCtxSer.initialize(request, response);
	String base = jspCtxSer.getAppFullWebPath(); %>
<html>
<head><title>Upload</title></head>
<body>
<h1>Upload</h1>
<% if (jspCtxSer.getValue("greeting") != null) { %><p>greeting: <span id="greeting"><%=jspCtxSer.getValue("greeting")%></span></p><% } %>
<% for (String f : new String[] { "file1", "file2" }) {
	Object path = jspCtxSer.getValue(f);
	if (path != null) { %>
<p><%=f%>: <a id="<%=f%>" href="<%=base%>servlet/CBIFileDownloadServlet?fileName=<%=URLEncoder.encode(path.toString(), "UTF-8")%>"><%=path%></a></p>
<% } } %>
<form method="post" enctype="multipart/form-data" action="<%=base%>servlet/CBIFileUploadServlet">
<%=jspCtxSer.getRequiredHtmlHiddenFields("", "uploadFlow")%>
Name: <input name="name"><br>
File 1: <input type="file" name="file1"><br>
File 2: <input type="file" name="file2"><br>
<input type="submit" value="Upload">
</form>
<p><a href="<%=jspCtxSer.getFullJspUrl(base + "home.jsp")%>">Home</a></p>
</body>
</html>
