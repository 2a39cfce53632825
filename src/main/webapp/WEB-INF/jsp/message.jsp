<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<p id="message"><spring:message code="${param.code}"/></p>
<p><a href="<c:url value='/index.htm'/>"><spring:message code="Index"/></a></p>
