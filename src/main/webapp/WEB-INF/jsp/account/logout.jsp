<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<p><spring:message code="account.Logout.done"/></p>
