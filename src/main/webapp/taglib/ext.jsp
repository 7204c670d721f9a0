<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib uri="/ext-tags" prefix="ext"%>
<ext:html>
<head><title>Tags: ext html, init, load, form, inputs, buttons, now, format, htmltotext</title>
<ext:init href="/."/>
</head>
<body>
<ext:load href=""/>
<ext:form id="f2" name="f2" transactionFlowName="taglibFlow">
<input type="hidden" name="page" value="ext">
Title: <ext:edit id="title" name="title"/>
Mail: <ext:email id="mail" name="mail"/>
Rows: <ext:integer id="rowCount" name="rowCount" minValue="0" maxValue="28"/>
Opened: <ext:date id="opened" name="opened"/>
Branch: <ext:comboBox id="branch" name="branchName" hiddenName="code" icollName="rows" hiddenDataName="code" displayDataNames="code,name"/>
Note: <ext:htmltotext id="note" name="note" length="12"/>
<ext:button id="send" name="send" text="Send" handler="if (f2_submit()) document.f2.submit();"/>
<ext:splitButton id="more" name="more" text="More"><ext:sMenu text="Table" handler="document.f2.page.value='table';"/></ext:splitButton>
</ext:form>
<p>Epoch year: <ext:now date="<%=new java.util.Date(0L)%>" format="yyyy"/>, <ext:format date="Wed Jan 31 10:20:30 UTC 2024" format="yyyy-MM-dd"/></p>
</body>
</ext:html>
