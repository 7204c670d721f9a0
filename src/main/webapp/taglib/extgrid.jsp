<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,com.welbera.cbif.etp.base.*"%>
<%@ taglib uri="/ext-tags" prefix="ext"%>
<% IndexedCollection rows = (IndexedCollection) ((Context) request.getAttribute("transFlowCtx")).getElementAt("rows");
	List<Object> amounts = new ArrayList<Object>();
	for (int i = 0; i < rows.size(); i++)
		amounts.add(new AbstractMap.SimpleEntry<Object, Object>(rows.getValueAt(i + ".code"), rows.getValueAt(i + ".amount"))); %>
<ext:html>
<head><title>Tags: ext grid, column, editGrid, editColumn, pie, line, hist</title>
<ext:init href="/."/>
</head>
<body>
<ext:form id="f3" name="f3" transactionFlowName="taglibFlow">
<input type="hidden" name="page" value="extgrid">
<ext:editGrid id="amounts" list="<%=amounts%>" height="200px">
	<ext:editColumn name="key" desc="Code" edit="false" xtype="edit"/>
	<ext:editColumn name="value" desc="Amount" type="float" xtype="number" blank="false"/>
</ext:editGrid>
<ext:pie id="pie" icollName="rows" dataName="code" fieldName="amount"/>
<ext:line id="line" icollName="rows" fieldNames="code,amount" fieldNamesDesc="Code,Amount"/>
<ext:hist id="hist" icollName="rows" fieldNames="code,amount" fieldNamesDesc="Code,Amount"/>
</ext:form>
<ext:grid id="branches" icollName="rows" height="200px">
	<ext:column name="code" desc="Code" type="string"/>
	<ext:column name="name" desc="Name"/>
	<ext:column name="amount" desc="Amount" type="float" summary="sum"/>
</ext:grid>
</body>
</ext:html>
