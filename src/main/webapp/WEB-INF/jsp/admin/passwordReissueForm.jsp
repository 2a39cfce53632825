<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<h2><c:out value="${subject}"/></h2>
<form:form commandName="account" action="${pageContext.request.contextPath}/flows/${flowExecutionContext.definition.id}">
<%@ include file="/WEB-INF/jsp/flowKey.jspf" %>
  <p><spring:message code="account.mailAddr"/> <form:input path="mailAddr"/>
    <form:errors path="mailAddr" cssClass="error"/></p>
  <p><input type="submit" name="_eventId_submit" value="<spring:message code='submit'/>"/></p>
</form:form>
