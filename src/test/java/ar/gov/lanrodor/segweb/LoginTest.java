/*
 * Tests login, logout, account lockout and password change through MCRLoginFacade against
 * seguridadwebdb. Each login gets its own session id, which is checked directly in the sesiones
 * table. Errors are compared by identity with the SegWebException constants. falla() is the shared
 * helper for a login that must be refused.
 */
package ar.gov.lanrodor.segweb;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import mcr.deprecated.BDAccess;
import mcr.seguridadweb.Grupo;
import standin.ContextoJndi;

import org.junit.BeforeClass;
import org.junit.Test;

/** Ingreso, salida, cambio de clave y datos del usuario ingresado. */
public class LoginTest {

	@BeforeClass
	public static void bases() {
		ContextoJndi.ligarSeguridad();
	}

	static int sesiones(String id) throws Exception {
		// Returns the raw list size: 2 for one stored session and 0 for none, because the list has
		// a leading entry only when rows exist.
		return new BDAccess().consultaBDAL("seguridadwebdb", "select * from sesiones where sesionid = '" + id + "'").size();
	}

	static void falla(SegWebException esperada, MCRLoginFacade f, String clave, String sesion) {
		try {
			f.login(clave, sesion);
			fail("ingreso con " + clave);
		} catch (SegWebException e) {
			// assertSame works here because the errors are shared static instances, not new
			// exceptions per call.
			assertSame(esperada, e);
		}
	}

	@Test
	public void ingresaYSale() throws Exception {
		MCRLoginFacade f = new MCRLoginFacade("jperez");
		assertFalse(f.isLogeado());
		f.login("juan123", "s1");
		assertTrue(f.isLogeado());
		// The login stores a row for the session id it was given.
		assertEquals(2, sesiones("s1"));
		assertEquals(Integer.valueOf(3), f.getUid());
		assertEquals("jperez", f.getLoginUsuario());
		assertEquals("Juan", f.getNombreUsuario());
		assertEquals("Juan", f.getNomUsuario());
		assertEquals("Perez", f.getApellidoUsuario());
		assertEquals("Perez", f.getApellUsuario());
		// A second login on an already logged-in facade is refused with USR_LOGEADO.
		falla(SegWebException.USR_LOGEADO, f, "juan123", "s1");
		try {
			// Logout with a session id other than the one used at login is refused and leaves the
			// user logged in.
			f.logout("otra");
			fail();
		} catch (SegWebException e) {
			assertSame(SegWebException.SESION_INVALIDA, e);
		}
		f.logout("s1");
		assertFalse(f.isLogeado());
		assertEquals(0, sesiones("s1"));
		try {
			// Once logged out, a further logout raises USR_NO_LOGEADO instead of doing nothing.
			f.logout("s1");
			fail();
		} catch (SegWebException e) {
			assertSame(SegWebException.USR_NO_LOGEADO, e);
		}
	}

	@Test
	public void claveIncorrectaYUsuarioInexistente() throws Exception {
		falla(SegWebException.LOGIN_INCORR, new MCRLoginFacade("jperez"), "otra", "s2");
		falla(SegWebException.USR_INEXISTENTE, new MCRLoginFacade("nadie"), "x", "s3");
		assertEquals(0, sesiones("s2"));
		assertEquals("segweb.login.incorrecto", SegWebException.LOGIN_INCORR.getIdMessage());
		assertFalse(SegWebException.LOGIN_INCORR.getMessage().startsWith("!"));
	}

	@Test
	public void bloqueoTrasMaxlogfalFallas() throws Exception {
		MCRLoginFacade f = new MCRLoginFacade("agomez");
		// Three wrong passwords are each answered with LOGIN_INCORR. After them, even the right
		// password gets USR_DESAHAB because the account is now locked.
		for (int i = 0; i < 3; i++)
			falla(SegWebException.LOGIN_INCORR, f, "mala", "b" + i);
		falla(SegWebException.USR_DESAHAB, f, "ana123", "b3");
		// Pasado login_unlock_time (al menos una hora) la cuenta se abre otra vez.
		ContextoJndi.ejecutar("seguridadwebdb",
				"update datos_cta set last_login_lock = dateadd(second, -3601, localtimestamp(0)) where datoscta_oid = 4");
		// With the lock timestamp moved 3601 seconds back, the lock no longer applies and the
		// correct password logs in.
		f.login("ana123", "b4");
		assertTrue(f.isLogeado());
	}

	@Test
	public void bloqueoVencidoNoVuelve() throws Exception {
		// An old lock timestamp on an account that is not locked must not block repeated logins;
		// two full login and logout cycles succeed.
		ContextoJndi.ejecutar("seguridadwebdb",
				"update datos_cta set last_login_lock = dateadd(second, -3601, localtimestamp(0)) where datoscta_oid = 3");
		MCRLoginFacade f = new MCRLoginFacade("jperez");
		f.login("juan123", "v1");
		f.logout("v1");
		f.login("juan123", "v2");
		f.logout("v2");
	}

	@Test
	public void cambiaLaClave() throws Exception {
		MCRLoginFacade f = new MCRLoginFacade("administrador");
		f.login("admin123", "c1");
		// The change runs on a logged-in facade with its own session id. Afterwards the old
		// password is refused and the new one is accepted.
		f.changePasswd("nueva456", "c1");
		f.logout("c1");
		falla(SegWebException.LOGIN_INCORR, f, "admin123", "c2");
		f.login("nueva456", "c3");
		assertTrue(f.isLogeado());
	}

	/**
	 * Turns groups into their names so that lists can be compared with string lists.
	 */
	static List<String> nombres(List<Grupo> grupos) {
		List<String> l = new ArrayList<String>();
		for (Grupo g : grupos)
			l.add(g.getNombre());
		return l;
	}
}
