/*
 * Servlet filter that tests the client IP against rules loaded at init from redes.properties on
 * the classpath. It sets the request attribute usuarioAfuera to "si" when the matched location is
 * EXT, or when no rule matches and the default is EXT, and it passes every request on down the
 * chain.
 */
package mcr.seguridadweb.filter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.Logger;

public final class IpFilter implements Filter {
	private Logger log = Logger.getLogger(this.getClass().getName());
	private Vector reglas = new Vector();
	/**
	 * Used when no rule matches; init replaces it from a DEFAULT line.
	 */
	private String defaultAccess = "EXT";
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(
		ServletRequest request,
		ServletResponse response,
		FilterChain chain)
		throws IOException, ServletException {
		String ip = request.getRemoteAddr();
		String ret = "";
		// Rules are tried in file order, and the first non-empty location wins.
		for (int i = 0; i < reglas.size(); i++) {
			Regla r = (Regla)reglas.get(i);
			ret = r.aplicar(ip);
			if (!ret.equals("")) {
				break;
			}
		}
		log.debug("Accediendo ip: " + ip + " - " + ret);
		// Example: with no matching rule and defaultAccess EXT, ret is empty and the attribute is
		// set. A rule that returns any other location leaves it unset.
		if ((ret.equals("") && defaultAccess.equals("EXT")) || ret.equals("EXT")) {
			//	Usuario afuera
			request.setAttribute("usuarioAfuera", "si");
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
		BufferedReader in = null;
		String linea;
		try {
			log.info("Inicializando Filtro IP");
			//	Buscar el archivo en el classpath
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			URL url = cl.getResource("redes.properties");
			log.debug("Archivo redes.properties encontrado en : "+url);
			in = new BufferedReader(new FileReader(URLDecoder.decode(url.getFile(),"ISO-8859-1")));
			while ((linea = in.readLine()) != null) {
				if (linea.trim().length() == 0 || linea.trim().startsWith("#"))
					continue; // blank lines and comments are not rules
				// Any line containing DEFAULT sets the default to its last three characters, so
				// DEFAULT=EXT gives EXT. Every other line must have the form ip/mask=location.
				if (linea.indexOf("DEFAULT") != -1) {
					defaultAccess = linea.substring(linea.length() - 3);
				} else {
					reglas.add(new Regla(linea));
					log.info("Nueva regla: " + linea);
				}
			}
		} catch (Exception e) {
			log.error("Error - ", e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}
}
