<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<tiles:importAttribute name="username" ignore="true"/>
<tiles:importAttribute name="authenticationException" ignore="true"/>
<tiles:importAttribute name="userStatus" ignore="true"/>
<c:if test="${not empty authenticationException}">
  <p class="error"><spring:message code="account.Login.failed"/></p>
  <c:if test="${userStatus == 'LOCKED'}"><p class="error"><spring:message code="account.Login.locked"/></p></c:if>
</c:if>
<form method="post" action="<c:url value='/j_spring_security_check'/>">
  <p><spring:message code="account.mailAddr"/> <input type="text" name="j_username" value="<c:out value='${username}'/>"/></p>
  <p><spring:message code="account.password"/> <input type="password" name="j_password"/></p>
  <p><input type="submit" value="<spring:message code='account.Login'/>"/></p>
</form>
