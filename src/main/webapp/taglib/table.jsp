<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib uri="/etp-tags" prefix="e"%>
<html>
<head><title>Tags: table, paginate</title></head>
<body>
<e:form id="t1" name="t1" transactionFlowName="taglibFlow">
<e:hidden fields="page,rowCount"/>
<e:table icollName="rows" tableId="branches" titleValue="Code,Name,Level,Type,Amount,Opened" colIds="code,name,level,type,amount,openDate"
	sortType="5-float" format="5-number-#,##0.00/6-date-dd.MM.yyyy" enumType="3_enumBranchLevel,4_enumBranchType"/>
<e:paginate rowInfo="true" topEnd="true" rowPerPage="true" goToPage="true"/>
</e:form>
</body>
</html>
