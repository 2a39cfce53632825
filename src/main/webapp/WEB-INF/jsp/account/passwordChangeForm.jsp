<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<form:form commandName="account" action="${pageContext.request.contextPath}/flows/${flowExecutionContext.definition.id}">
<%@ include file="/WEB-INF/jsp/flowKey.jspf" %>
  <p><spring:message code="account.password"/> <input type="password" name="password"/>
    <form:errors path="password" cssClass="error"/></p>
  <p><input type="submit" name="_eventId_submit" value="<spring:message code='account.PasswordChange'/>"/></p>
</form:form>
