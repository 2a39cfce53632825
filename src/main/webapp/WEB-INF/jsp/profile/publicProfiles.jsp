<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<ul id="users">
<c:forEach var="user" items="${users}">
  <li><c:out value="${user.code}"/>: <c:out value="${user.name}"/></li>
</c:forEach>
</ul>
