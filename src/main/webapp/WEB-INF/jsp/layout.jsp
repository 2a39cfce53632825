<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<tiles:importAttribute name="title"/>
<c:set var="titleCode" value="${empty _titleCode ? title : _titleCode}"/>
<c:set var="user" value="${sessionScope['org.quavodor.web.WebUtils.user']}"/>
<html>
<head><title><c:out value="${siteName}"/>: <spring:message code="${titleCode}"/></title></head>
<body>
<p>
  <a href="<c:url value='/index.htm'/>"><c:out value="${siteName}"/></a> |
  <c:choose>
    <c:when test="${not empty user}"><c:out value="${user.name}"/> | <a href="<c:url value='/logout.htm'/>"><spring:message code="account.Logout"/></a></c:when>
    <c:otherwise><a href="<c:url value='/login.htm'/>"><spring:message code="account.Login"/></a></c:otherwise>
  </c:choose>
</p>
<h1><spring:message code="${titleCode}"/></h1>
<tiles:insertAttribute name="body"/>
</body>
</html>
