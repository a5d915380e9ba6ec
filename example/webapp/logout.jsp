<%@ page contentType="text/html; charset=UTF-8" import="ar.gov.lanrodor.segweb.*" %>
<%
	MCRLoginFacade facade = (MCRLoginFacade) session.getAttribute("ctrlAcceso");
	if (facade != null && facade.isLogeado())
		facade.logout(session.getId());
	session.invalidate();
%>
<html><body><p>Sesion cerrada.</p><a href="index.jsp">Ingresar</a></body></html>
