package ar.gov.lanrodor.segweb.filter;

import ar.gov.lanrodor.segweb.AccessControl;
import ar.gov.lanrodor.segweb.MCRLoginFacade;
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

/**
 * Lets a request through only if the session holds a logged-in MCRLoginFacade with Read access to
 * the requested path.
 */
public class SegWebFilter implements Filter {

	private static String INDEX_PAGE;
	
	private static String NO_AUTH_PAGE;
	
	private static String LOGIN_PAGE;
	
	private static String MODULE;
	
	/**
	 * Any init parameter missing from the filter configuration leaves its field null.
	 */
	public void init(FilterConfig filterConfig) {
		
		System.out.println("Iniciando filtro ...");
	    INDEX_PAGE = filterConfig.getInitParameter("indexPage"); 
	    NO_AUTH_PAGE = filterConfig.getInitParameter("noAuthPage"); 
	    LOGIN_PAGE = filterConfig.getInitParameter("loginPage");
	    MODULE = filterConfig.getInitParameter("modulo");	    

	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		
		System.out.println("Entrando a doFilter ...");
		
		// getSession() creates a session when none exists, so the attribute check below also
		// covers first-time visitors.
		HttpSession session = ((HttpServletRequest)request).getSession();
		
		String page = ((HttpServletRequest)request).getServletPath();
		
		boolean accesible = false;
		
		// A new AccessControl is built for each request. The index and login pages and static file
		// types are always allowed, so the forwards below can be served.
		AccessControl access = new AccessControl();

		access.setModule(MODULE);
		
		access.addPageAllowed(INDEX_PAGE);
		access.addPageAllowed(LOGIN_PAGE);
		
		access.addFileTypeAllowed("js");
		access.addFileTypeAllowed("gif");
		access.addFileTypeAllowed("jpg");
		access.addFileTypeAllowed("png");
		access.addFileTypeAllowed("css");
		
		if(session.getAttribute("ctrlAcceso") != null){
			
			try {
				
				MCRLoginFacade login = (MCRLoginFacade)session.getAttribute("ctrlAcceso");
				
				accesible = access.canAccess(login, page, AccessControl.READ);
				
				if (!accesible){
					System.out.println("Recurso no accesible por el usuario");
					request.getRequestDispatcher (NO_AUTH_PAGE).forward(request, response);
				}
			} catch (SegWebException e) {
				System.out.println(e);
				// A logged-out facade goes to the index page; any other failure is a refusal.
				request.getRequestDispatcher (e == SegWebException.USR_NO_LOGEADO ? INDEX_PAGE : NO_AUTH_PAGE).forward(request, response);
			}
			
		} else if (page.equals(INDEX_PAGE) || page.equals(LOGIN_PAGE) || page.matches(".*\\.(js|gif|jpg|png|css)")) {
			// Without a login, the pages and file types allowed above pass as well.
			accesible = true;
		} else {
			System.out.println("No logeado ...");
			// Any other request without a login is forwarded to the index page and never reaches
			// the chain.
			request.getRequestDispatcher (INDEX_PAGE).forward (request, response);
		}
			
		// The chain runs only when canAccess returned true or the page needs no login. A denied
		// request has already been forwarded.
		if (accesible){
			System.out.println("ejecutando el doFilter(request, response) ...");
			chain.doFilter(request, response);
		} 
		
		System.out.println("Saliendo de doFilter ...");
	}

	public void destroy() {

	}
}
