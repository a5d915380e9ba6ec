<%@ page contentType="text/html; charset=UTF-8" %>
<html><body><p>Sin acceso a esta pagina.</p><a href="<%= request.getContextPath() %>/logout.jsp">Salir</a></body></html>
