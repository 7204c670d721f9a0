<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib uri="/etp-tags" prefix="e"%>
<html>
<head><title>Tags: select with a condition, translation (also without a flow context)</title></head>
<body>
<p><e:translation propertyName="taglibKey" key="Paginate_Total"/></p>
Level 2: <e:select selectName="code" icollName="rows" valueFields="code" displayValueStyle="[code]" condition="equal,level,2"/>
<p>end of page</p>
</body>
</html>
