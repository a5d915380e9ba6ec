/*
 * Servlet filter that lets a request through only if CtrlAcceso grants the session user Read on
 * the requested page. The index and login pages, and files ending in .js, .gif, .jpg, .png or
 * .css, pass without a check. A missing session uid counts as the anonymous user 1. A denied
 * anonymous request is sent to the index page with its address saved in the session as redirURL,
 * while a denied known user goes to noAuthPage. The page names and the module prefix come from
 * init parameters, so init must run before doFilter.
 */
package mcr.seguridadweb.filter;

import ar.gov.lanrodor.segweb.SegWebException;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import mcr.seguridadweb.CtrlAcceso;
import mcr.seguridadweb.ErrorMsjOrig;

import org.apache.log4j.Logger;

public final class SegFilter implements Filter {
	private Logger log = Logger.getLogger(SegFilter.class.getName());
	private String indexPage;
	private String loginPage;
	private String noAuthPage;
	private String modulo;

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(
		ServletRequest request,
		ServletResponse response,
		FilterChain chain)
		throws IOException, ServletException {
		HttpSession ses = ((HttpServletRequest)request).getSession();
		Integer uid_I = null;
		boolean valid = false;
		String page = ((HttpServletRequest)request).getServletPath();
		if (page.equals(indexPage) || page.equals(loginPage) || page.endsWith(".js") || page.endsWith(".gif") || page.endsWith(".jpg") || page.endsWith(".png") || page.endsWith(".css")) {
			//	Pantalla de login, acceso por defecto ... PASE
			valid = true;
		} else {
			uid_I = (Integer)ses.getAttribute("uid");
			if (uid_I == null) {
				//	Anonimo
				uid_I = Integer.valueOf(1);
			}
			int uid = uid_I.intValue();
			CtrlAcceso ca = new CtrlAcceso();
			String object_desc = "file://" + modulo + page;
			log.info("Objeto pedido: " + object_desc);
			// An exception from the check leaves valid false, so a failed check denies access; the
			// code of a SegWebException is looked up only for the log.
			try {
				valid = ca.canaccess(uid, object_desc, "Read");
			} catch(Exception e) {
				log.info("Error - ", e);
				if (e instanceof SegWebException) {
					int c = ((SegWebException)e).getCode();
					log.info("Excepcion codigo: " + c);
					ErrorMsjOrig EMO = new mcr.seguridadweb.Error().getError(c);
					log.info("Mensaje/Origen: " + EMO.mensaje + "/" + EMO.origen);
				}
			}
		}
		if (!valid) {
			log.info("Sin acceso !!!");
			// uid_I is always set here, because the unchecked pages set valid to true and never
			// reach this branch.
			if (uid_I.intValue() != 1) {
				request.getRequestDispatcher(noAuthPage).forward(request, response);
			} else {
				HttpServletRequest req = ((HttpServletRequest)request);
				String queryStr = req.getQueryString();
				// Saves the path and the query, for example /x.jsp?id=3, so the user can be sent
				// back there after login.
				String redirURL = req.getServletPath() + ((queryStr != null) ? "?" + queryStr : "");
				log.info("Paso por login para redirigir a: " + redirURL);
				req.getSession().setAttribute("redirURL", redirURL);
				request.getRequestDispatcher(indexPage).forward(request, response);
			}
			// Returning without chain.doFilter ends the request after the forward.
			return;
		}
		chain.doFilter(request, response);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) {
		log.info("Inicializando filtro de seguridad.");
		indexPage = filterConfig.getInitParameter("indexPage");
		loginPage = filterConfig.getInitParameter("loginPage");
		noAuthPage = filterConfig.getInitParameter("noAuthPage");
		modulo = filterConfig.getInitParameter("modulo");
	}

}
