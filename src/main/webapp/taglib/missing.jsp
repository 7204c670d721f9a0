<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib uri="/etp-tags" prefix="e"%>
<html>
<head><title>Tags: a required attribute left out</title></head>
<body>
<p>e:select without icollName and without options:</p>
<e:select selectName="code" valueFields="code" displayValueStyle="[code]"/>
<p>not shown: the tag stops the page</p>
</body>
</html>
