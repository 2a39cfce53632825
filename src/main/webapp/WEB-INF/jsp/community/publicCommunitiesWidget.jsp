<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<tiles:importAttribute name="communities"/>
<h2><spring:message code="community.PublicCommunities"/></h2>
<ul id="publicCommunities">
<c:forEach var="community" items="${communities}">
  <li><c:out value="${community.code}"/>: <c:out value="${community.overview.subject}"/></li>
</c:forEach>
</ul>
