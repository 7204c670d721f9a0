<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.welbera.cbif.etp.base.Context"%>
<%@ taglib uri="/etp-tags" prefix="e"%>
<% int rows = Integer.parseInt((String) ((Context) request.getAttribute("transFlowCtx")).getValueAt("rowCount")); %>
<html>
<head><title>Tags: if, elseIf, else, forEach, out, nullReplace, date, translation, navigation, error, authorityFilter</title></head>
<body>
<p><e:navigation/></p>
<e:error/>
<p>Size: <e:if test="<%=rows > 3%>">large</e:if><e:else>small</e:else></p>
<p>Paging: <e:if test="<%=rows > 10%>">several pages</e:if></p>
<p>Rows: <e:if test="<%=rows > 1%>">several</e:if><e:elseIf test="<%=rows == 1%>">one</e:elseIf><e:else>none</e:else></p>
<ul><e:forEach icollName="rows"><li><e:out dataName="code"/> <e:out dataName="name"/></li></e:forEach></ul>
<p><e:nullReplace dataName="title"/>, <e:date dataName="txTime" reg="dd.MM.yyyy HH:mm"/>, <e:translation propertyName="taglibKey" key="Paginate_Total"/><%=rows%></p>
<p>Session: <e:date dataName="txTime" scope="session"/></p>
<e:authorityFilter action="disabled" transFlowNames="taglibFlow,otherFlow">
<input type="button" value="Rows"/>
<input type="button" value="Other"/>
</e:authorityFilter>
</body>
</html>
