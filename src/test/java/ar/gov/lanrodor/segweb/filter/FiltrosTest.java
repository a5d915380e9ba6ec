/*
 * Runs the web filters inside an embedded Jetty on the loopback address and drives them with real
 * HTTP requests. Two contexts share the filter setup but differ in their network file. Each test
 * starts with a fresh cookie store, so the session from the login servlet carries into the later
 * requests of that test only. Simple servlets stand in for the host application: Login puts the
 * facade into the session, Salir logs out, and Pagina echoes the path served and the usuarioAfuera
 * attribute.
 */
package ar.gov.lanrodor.segweb.filter;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Scanner;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ar.gov.lanrodor.segweb.MCRLoginFacade;
import mcr.seguridadweb.filter.IpFilter;
import mcr.seguridadweb.filter.SegFilter;
import standin.ContextoJndi;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Los filtros en un Jetty embebido, con pedidos HTTP reales y la base del stand-in. */
public class FiltrosTest {

	/**
	 * Started once for the class and stopped in parar; base holds the scheme, host and bound port
	 * that get() prefixes.
	 */
	private static Server server;
	private static String base;

	/** Las paginas del anfitrion: responden su nombre y si el pedido viene de afuera. */
	public static class Pagina extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// The body names the path actually served, so a request diverted by a filter shows the
			// page it ended on.
			resp.getWriter().print("pagina " + req.getServletPath() + " afuera=" + req.getAttribute("usuarioAfuera"));
		}
	}

	/** El ingreso, como la pagina de login del ejemplo. */
	public static class Login extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			try {
				MCRLoginFacade f = new MCRLoginFacade(req.getParameter("usuario"));
				f.login(req.getParameter("clave"), req.getSession().getId());
				// The protected pages pass after this login, so the filters depend on the facade
				// under "ctrlAcceso" and the uid under "uid".
				req.getSession().setAttribute("ctrlAcceso", f);
				req.getSession().setAttribute("uid", f.getUid());
				// redirURL holds whatever a filter saved for the anonymous request; it prints as
				// null when nothing was saved.
				resp.getWriter().print("ingreso " + req.getSession().getAttribute("redirURL"));
			} catch (Exception e) {
				// A refused login still answers with status 200, so ingresar checks the body
				// prefix instead.
				resp.getWriter().print("error " + e.getMessage());
			}
		}
	}

	/** Una salida del anfitrion que cierra el ingreso y deja la fachada en la sesion. */
	public static class Salir extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			try {
				((MCRLoginFacade) req.getSession().getAttribute("ctrlAcceso")).logout(req.getSession().getId());
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
	}

	private static ServletContextHandler contexto(String ruta, String redes) throws Exception {
		// Each context gets its own temporary directory holding redes.properties. The context's
		// class loader searches that directory first for resources, so the file is found per
		// context.
		Path dir = Files.createTempDirectory("redes");
		Files.write(dir.resolve("redes.properties"), redes.getBytes("UTF-8"));
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.setContextPath(ruta);
		ctx.setClassLoader(new URLClassLoader(new URL[] { dir.toUri().toURL() }, FiltrosTest.class.getClassLoader()));
		EnumSet<DispatcherType> request = EnumSet.of(DispatcherType.REQUEST);
		ctx.addFilter(IpFilter.class, "/*", request);
		for (Class<? extends javax.servlet.Filter> c : new Class[] { SegWebFilter.class, SegFilter.class }) {
			FilterHolder h = new FilterHolder(c);
			h.setInitParameter("indexPage", "/index.jsp");
			h.setInitParameter("loginPage", "/login.jsp");
			h.setInitParameter("noAuthPage", "/sinacceso.jsp");
			h.setInitParameter("modulo", "mod");
			ctx.addFilter(h, c == SegFilter.class ? "/seg/*" : "/protegido/*", request);
		}
		ctx.addServlet(Login.class, "/login.jsp");
		ctx.addServlet(Salir.class, "/salir.jsp");
		// Registered on "/" as the fallback, so every path without its own servlet, including
		// index.jsp and sinacceso.jsp, is answered by Pagina.
		ctx.addServlet(new ServletHolder(new Pagina()), "/");
		return ctx;
	}

	@BeforeClass
	public static void arrancar() throws Exception {
		ContextoJndi.ligarSeguridad();
		ContextoJndi.ejecutar("seguridadwebdb", "insert into ctrlacceso values (1, 'mod/protegido/lectura.jsp')",
				"insert into ctrlacceso values (1, 'file://mod/seg/lectura.jsp')");
		server = new Server();
		ServerConnector con = new ServerConnector(server);
		con.setHost("127.0.0.1");
		server.addConnector(con);
		ContextHandlerCollection contextos = new ContextHandlerCollection();
		contextos.addHandler(contexto("/dentro", "# redes internas\n\n127.0.0.0/8=INT\nDEFAULT=EXT\n"));
		contextos.addHandler(contexto("/fuera", "10.0.0.0/8=INT\nDEFAULT=EXT\n"));
		server.setHandler(contextos);
		server.start();
		// The connector was given no port, so the real one is read after start.
		base = "http://127.0.0.1:" + con.getLocalPort();
	}

	@AfterClass
	public static void parar() throws Exception {
		server.stop();
	}

	@Before
	public void sesionNueva() {
		// HttpURLConnection uses the default CookieHandler. Replacing it drops the session cookie,
		// so each test, and each sesionNueva call inside a test, starts as a new visitor.
		CookieHandler.setDefault(new CookieManager());
	}

	static String get(String ruta) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + ruta).openConnection();
		InputStream in = c.getInputStream();
		// The "\\A" delimiter makes next() return the whole body, and an empty body yields "".
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	static String ingresar(String usuario, String clave) throws IOException {
		String r = get("/dentro/login.jsp?usuario=" + usuario + "&clave=" + clave);
		assertTrue(r, r.startsWith("ingreso"));
		return r;
	}

	@Test
	public void segWebFilter() throws Exception {
		// An anonymous request for the protected page ends on the index page, while the css file
		// passes without a login.
		assertEquals("pagina /index.jsp afuera=null", get("/dentro/protegido/lectura.jsp"));
		assertEquals("pagina /protegido/estilo.css afuera=null", get("/dentro/protegido/estilo.css"));
		ingresar("jperez", "juan123");
		assertEquals("pagina /protegido/lectura.jsp afuera=null", get("/dentro/protegido/lectura.jsp"));
		get("/dentro/salir.jsp");
		// After Salir, the same session is treated as anonymous again.
		assertEquals("pagina /index.jsp afuera=null", get("/dentro/protegido/lectura.jsp"));
		sesionNueva();
		ingresar("agomez", "ana123");
		// agomez is logged in but has no grant for the page, so the request goes to the no-access
		// page instead of the index.
		assertEquals("pagina /sinacceso.jsp afuera=null", get("/dentro/protegido/lectura.jsp"));
	}

	@Test
	public void segFilter() throws Exception {
		assertEquals("pagina /index.jsp afuera=null", get("/dentro/seg/lectura.jsp?x=1"));
		ingresar("jperez", "juan123");
		assertEquals("pagina /seg/lectura.jsp afuera=null", get("/dentro/seg/lectura.jsp"));
		sesionNueva();
		ingresar("agomez", "ana123");
		assertEquals("pagina /sinacceso.jsp afuera=null", get("/dentro/seg/lectura.jsp"));
		// The png passes for a user without grants, as the css did under the other filter.
		assertEquals("pagina /seg/a.png afuera=null", get("/dentro/seg/a.png"));
	}

	@Test
	public void segFilterGuardaRedirURLDelAnonimo() throws Exception {
		assertEquals("pagina /index.jsp afuera=null", get("/dentro/seg/lectura.jsp?x=1"));
		// SegFilter saved the refused path with its query string in the session, and Login reads
		// it back.
		assertEquals("ingreso /seg/lectura.jsp?x=1", ingresar("jperez", "juan123"));
	}

	@Test
	public void ipFilter() throws Exception {
		assertEquals("pagina /libre.jsp afuera=null", get("/dentro/libre.jsp"));
		// Only the context where loopback counts as external marks the request with
		// usuarioAfuera=si.
		assertEquals("pagina /libre.jsp afuera=si", get("/fuera/libre.jsp"));
	}
}
