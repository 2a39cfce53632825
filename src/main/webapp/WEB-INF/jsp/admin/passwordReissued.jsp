<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<p><spring:message code="account.mailAddr"/> <c:out value="${mailAddrAndPassword.mailAddr}"/></p>
<p><spring:message code="account.password"/> <span id="password"><c:out value="${mailAddrAndPassword.password}"/></span></p>
