<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<p><a href="<c:url value='/index.htm'/>"><spring:message code="Index"/></a></p>
