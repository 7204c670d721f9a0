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
Password: <ext:password id="pwd" name="pwd"/> Amount: <ext:number id="amount" name="amount" decimal="2"/> At: <ext:time id="at" name="at"/>
Stamp: <ext:dateTime id="stamp" name="stamp"/> From: <ext:startDate id="from" name="from" endDate="to"/> To: <ext:endDate id="to" name="to" startDate="from"/>
Levels: <ext:multiCombobox id="levels" name="levels" size="10" hiddenName="levelIds" list="<%=java.util.Arrays.asList(\"1:总行\", \"2:分行\")%>"/>
Kind: <ext:imageCombobox id="kind" name="kind" size="10" hiddenName="kindId" list="<%=java.util.Arrays.asList(\"1:Branch:/img/b.gif\")%>"/>
Find: <ext:textButton id="find" name="find" javaScript="alert('find');"/>
Remark: <ext:textArea id="remark" name="remark" height="60"/>
Body: <ext:htmlEditor id="body" name="body"/>
<ext:button id="send" name="send" text="Send" handler="if (f2_submit()) document.f2.submit();"/>
<ext:splitButton id="more" name="more" text="More"><ext:sMenu text="Table" handler="document.f2.page.value='table';"/></ext:splitButton>
</ext:form>
<p>Epoch year: <ext:now date="<%=new java.util.Date(0L)%>" format="yyyy"/>, <ext:format date="Wed Jan 31 10:20:30 UTC 2024" format="yyyy-MM-dd"/></p>
</body>
</ext:html>
