<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<c:if test="${not empty pageDescriptionCode}"><p><spring:message code="${pageDescriptionCode}"/></p></c:if>
<form method="post" action="<c:url value='/flows/${flowExecutionContext.definition.id}'/>">
<%@ include file="/WEB-INF/jsp/flowKey.jspf" %>
<c:forEach var="entry" items="${message.entryMap}">
  <fieldset><legend><c:out value="${entry.key.displayLanguage}"/></legend>
  <p><spring:message code="message.subject"/>
    <input type="text" name="entryMap[${entry.key}].subject" value="<c:out value='${entry.value.subject}'/>"
      <c:if test="${subjectDisabled}">disabled="disabled"</c:if>/></p>
  <p><spring:message code="message.body"/>
    <textarea name="entryMap[${entry.key}].body"><c:out value="${entry.value.body}"/></textarea></p>
  </fieldset>
</c:forEach>
<p><input type="submit" name="_eventId_submit" value="<spring:message code='${formSubmitCode}'/>"/></p>
</form>
