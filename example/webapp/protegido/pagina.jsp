<%@ page contentType="text/html; charset=UTF-8" %>
<html><body><p>Pagina protegida por SegWebFilter.</p>
<p>Afuera: <%= request.getAttribute("usuarioAfuera") %></p>
<a href="<%= request.getContextPath() %>/logout.jsp">Salir</a></body></html>
