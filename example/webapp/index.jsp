<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Ingreso</title></head><body>
<h1>Ingreso</h1>
<form method="post" action="<%= request.getContextPath() %>/login.jsp">
  Usuario: <input name="usuario"> Clave: <input name="clave" type="password">
  <input type="submit" value="Ingresar">
</form>
</body></html>
