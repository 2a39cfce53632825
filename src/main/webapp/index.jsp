<% response.sendRedirect("index.htm"); %>
