<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib uri="/etp-tags" prefix="e"%>
<jsp:useBean id="jspCtxSer" class="com.welbera.cbif.cbi.html.ETPJspContextService" scope="page"/>
<% jspCtxSer.initialize(request, response); %>
<html>
<head><title>Tags: form, url, hidden, textInput, select, img</title></head>
<body>
<e:form id="f1" name="f1" transactionFlowName="taglibFlow" stateName="s1" token="true">
<e:hidden fields="page,rowCount"/>
Title: <e:textInput name="title" sourceDataName="title" size="20" required="true"/>
Branch: <e:select selectName="code" icollName="rows" valueFields="code,level" displayValueStyle="[code]-[name]" defaultValue="code='B002'"><option value="">--</option></e:select>
Level: <e:select selectName="level" icollName="rows" valueFields="level" displayValueStyle="[level]"/>
<input type="submit" value="Send">
</e:form>
<e:url id="again" transactionFlowName="taglibFlow">again</e:url>
<e:img/>
<%=jspCtxSer.getFormHtml(jspCtxSer.getAppFullWebPath() + jspCtxSer.getRequestServletUrl() + "?transactionFlowName=taglibFlow&page=table", "tableForm")%>
<a href="javascript:document.tableForm.submit()">table</a>
</body>
</html>
