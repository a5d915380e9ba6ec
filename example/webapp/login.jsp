<%@ page contentType="text/html; charset=UTF-8" import="ar.gov.lanrodor.segweb.*" %>
<%
	String usuario = request.getParameter("usuario");
	try {
		MCRLoginFacade facade = new MCRLoginFacade(usuario);
		facade.login(request.getParameter("clave"), session.getId());
		session.setAttribute("ctrlAcceso", facade);
		session.setAttribute("uid", facade.getUid());
		String redir = (String) session.getAttribute("redirURL");
		response.sendRedirect(request.getContextPath() + (redir != null ? redir : "/protegido/pagina.jsp"));
		return;
	} catch (Exception e) {
%>
<html><body><p>No pudo ingresar: <%= e.getMessage() %></p><a href="index.jsp">Volver</a></body></html>
<%
	}
%>
