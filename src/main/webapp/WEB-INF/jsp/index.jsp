<%@ include file="/WEB-INF/jsp/taglibs.jspf" %>
<p><spring:message code="Index.description"/></p>
<ul>
  <li><a href="<c:url value='/flows/profile-public'/>"><spring:message code="profile.PublicProfiles"/></a></li>
</ul>
<tiles:insertDefinition name="community.publicCommunitiesWidget"/>
