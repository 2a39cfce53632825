<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<p><spring:message code="${pageDescriptionCode}"/></p>
<form method="post" action="<c:url value='/flows/${flowExecutionContext.definition.id}'/>">
<%@ include file="/WEB-INF/jsp/flowKey.jspf" %>
  <p><spring:message code="mail.to"/> <c:out value="${unmodifiableTo.name}"/></p>
  <p><spring:message code="message.subject"/> <input type="text" name="subject" value="<c:out value='${mail.subject}'/>"/></p>
  <p><spring:message code="message.body"/> <textarea name="body"><c:out value="${mail.body}"/></textarea></p>
  <p><input type="submit" name="_eventId_submit" value="<spring:message code='${formSubmitCode}'/>"/></p>
</form>
