/*
 * Exercises UsrGrpAdm, Grupo, ACL and CtrlAcceso against the security database bound through
 * ContextoJndi. An administrator logs in once under session adm. Each test sets the acting session
 * on the current thread through Session_id, and UsrGrpAdm reports refused actions as
 * SegWebException codes. Logins, lockouts and group membership are observed through
 * MCRLoginFacade.
 */
package mcr.seguridadweb;

import static org.junit.Assert.*;

import java.util.Calendar;

import ar.gov.lanrodor.segweb.MCRLoginFacade;
import ar.gov.lanrodor.segweb.SegWebException;
import mcr.deprecated.BDAccess;
import standin.ContextoJndi;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Un administrador ingresado administra usuarios, grupos y objetos protegidos. */
public class AdministracionTest {

	private static MCRLoginFacade admin;
	private final UsrGrpAdm uga = new UsrGrpAdm();

	@BeforeClass
	public static void bases() throws Exception {
		ContextoJndi.ligarSeguridad();
		// This login is done once for the whole class, and every test then acts through session
		// adm.
		admin = new MCRLoginFacade("administrador");
		admin.login("admin123", "adm");
	}

	@Before
	public void ejecutorEnElHilo() {
		// The session is set before each test, and each worker thread below sets it again for
		// itself.
		new Session_id().setSessionid("adm");
	}

	/**
	 * Asserts the code of a SegWebException. Any other exception type fails with
	 * ClassCastException.
	 */
	private static void codigo(int esperado, Exception e) {
		assertEquals(esperado, ((SegWebException) e).getCode());
	}

	private Usuario nuevoUsuario(int uid, String login, String clave, int tipo) throws Exception {
		DatosUsr du = new DatosUsr();
		du.nombres = "Nuevo";
		du.apellido = "Usuario";
		du.tipodoc = 1;
		du.nrodoc = "30000000";
		Calendar hoy = Calendar.getInstance(), fin = Calendar.getInstance();
		fin.add(Calendar.YEAR, 1);
		// The account is valid from today until one year later.
		DatosCta dc = new DatosCta(hoy, fin, Calendar.getInstance(), 60, 0, 365, 3, 0, tipo, new HAutent(), new HLogin());
		return new Usuario(uid, login, du, new Autent(new TokenAutent(clave, 0, false), new MAutent()), dc);
	}

	@Test
	public void administraUsuarios() throws Exception {
		int uid = uga.getNextUid();
		// The first argument, 2, is the acting executor. Executor 3 is refused in
		// rechazaEjecutoresSinPermiso.
		uga.addusr(2, nuevoUsuario(uid, "mlopez", "mlopez1", 5));
		MCRLoginFacade nuevo = new MCRLoginFacade("mlopez");
		nuevo.login("mlopez1", "m1");
		assertEquals(Integer.valueOf(uid), nuevo.getUid());
		try {
			// A second user with the same login is refused with code 120, even under a new uid.
			uga.addusr(2, nuevoUsuario(uid + 1, "mlopez", "otra11", 5));
			fail();
		} catch (SegWebException e) {
			codigo(120, e);
		}

		Usuario u = new Usuario(uid, 'U');
		DatosUsr du = u.datosusr();
		du.nombres = "Maria";
		uga.changeDatosUsr(u, du);
		// The facade that was already logged in sees the new name.
		assertEquals("Maria", nuevo.getNombreUsuario());

		uga.chauth(2, uid, new Autent(new TokenAutent("cambiada1", 0, false), new MAutent()));
		uga.logout(2, uid, "m1");
		assertFalse(uga.estalogueado(uid));
		try {
			// After the password change and the forced logout, the old password fails with the
			// shared LOGIN_INCORR instance.
			new MCRLoginFacade("mlopez").login("mlopez1", "m2");
			fail();
		} catch (SegWebException e) {
			assertSame(SegWebException.LOGIN_INCORR, e);
		}

		// These two bad passwords make three failures counting the one above. After them even the
		// right password gets USR_DESAHAB until clear_login_lock.
		for (int i = 0; i < 2; i++)
			try {
				new MCRLoginFacade("mlopez").login("mala", "m3" + i);
			} catch (SegWebException e) {
			}
		try {
			new MCRLoginFacade("mlopez").login("cambiada1", "m4");
			fail();
		} catch (SegWebException e) {
			assertSame(SegWebException.USR_DESAHAB, e);
		}
		uga.clear_login_lock(uid);
		new MCRLoginFacade("mlopez").login("cambiada1", "m5");
		try {
			// A logged-in user cannot be deleted (code 173). After logout the deletion succeeds
			// and leaves two rows in borrados for that uid.
			uga.delusr(uid);
			fail("borro un usuario ingresado");
		} catch (SegWebException e) {
			codigo(173, e);
		}
		uga.logout(2, uid, "m5");
		uga.delusr(uid);
		assertFalse(uga.existeusr(uid));
		assertEquals(2, new BDAccess().consultaBDAL("seguridadwebdb", "select * from borrados where uid = " + uid).size());
	}

	@Test
	public void rechazaEjecutoresSinPermiso() throws Exception {
		try {
			// Executor 3 is refused with 118 while that user has no session. Once that user has
			// logged in as session j1, the same call gives 119.
			uga.addusr(3, nuevoUsuario(90, "rechazado", "clave123", 5));
			fail();
		} catch (SegWebException e) {
			codigo(118, e);
		}
		MCRLoginFacade juan = new MCRLoginFacade("jperez");
		juan.login("juan123", "j1");
		try {
			uga.addusr(3, nuevoUsuario(90, "rechazado", "clave123", 5));
			fail();
		} catch (SegWebException e) {
			codigo(119, e);
		}
		// Acting as j1, the executor cannot create a group (249), add user 4 to group 11 (217) or
		// make user 4 an administrator there (260).
		new Session_id().setSessionid("j1");
		try {
			uga.addgrp(new Grupo(90, "rechazado"));
			fail();
		} catch (SegWebException e) {
			codigo(249, e);
		}
		try {
			uga.addusrtogrp(4, 11);
			fail("agrego a un grupo ajeno");
		} catch (SegWebException e) {
			codigo(217, e);
		}
		try {
			uga.addadmtogrp(4, 11);
			fail("nombro administrador de un grupo ajeno");
		} catch (SegWebException e) {
			codigo(260, e);
		}
		// A session id with no login behind it makes clear_login_lock fail with 343.
		new Session_id().setSessionid("sin-sesion");
		try {
			uga.clear_login_lock(3);
			fail();
		} catch (SegWebException e) {
			codigo(343, e);
		}
		juan.logout("j1");
	}

	@Test
	public void administraGrupos() throws Exception {
		int gid = uga.getNextGid();
		uga.addgrp(new Grupo(gid, "compras"));
		int hijo = gid + 1;
		uga.addgrp(new Grupo(hijo, "pagos"));
		uga.addusrtogrp(4, hijo);
		MCRLoginFacade ana = new MCRLoginFacade("agomez");
		ana.login("ana123", "g1");
		assertTrue(ana.perteneceGrupo("pagos"));
		// Nesting pagos inside compras makes a member of pagos belong to compras as well. The
		// reverse nesting would close a cycle, so it fails with 209 and adds no membership.
		uga.addgrptogrp(hijo, gid);
		assertTrue(ana.perteneceGrupo("compras"));
		try {
			uga.addgrptogrp(gid, hijo);
			fail("acepto un ciclo");
		} catch (SegWebException e) {
			codigo(209, e);
		}
		assertFalse(uga.pertenecegrp(gid, hijo));

		// Decide quien ejecuta (el duenio), no quien creo al usuario agregado.
		ContextoJndi.ejecutar("seguridadwebdb", "update usuarios set creador_oid = 3 where uid = 4");
		// Acting under the admin session, the changes to group 11 now succeed.
		uga.addusrtogrp(4, 11);
		uga.addadmtogrp(4, 11);
		assertTrue(new Grupo(11).esadmin(4));
		uga.addadmtogrp(3, hijo);
		assertTrue(new Grupo(hijo).esadmin(3));
		uga.deladmfromgrp(3, hijo);
		assertFalse(new Grupo(hijo).esadmin(3));

		// Undoing the nesting and then the direct membership removes both groups from the facade
		// that is still logged in. The group can then be deleted.
		uga.delgrpfromgrp(hijo, gid);
		assertFalse(ana.perteneceGrupo("compras"));
		uga.delusrfromgrp(4, hijo);
		assertFalse(ana.perteneceGrupo("pagos"));
		uga.delgrp(hijo);
		assertFalse(uga.existegrp("pagos"));
		ana.logout("g1");
	}

	@Test
	public void objetosProtegidos() throws Exception {
		ACL acl = new ACL();
		AccessInfo ai = new AccessInfo();
		ai.setDAC(acl);
		// Group 10 can read, user 4 can write and user 2 owns. User 3 reads through group 10, and
		// each user gets only the right granted: the writer cannot Read, while the owner has
		// ReadWrite.
		acl.addgrpreader(10);
		acl.addusrwriter(4);
		acl.addusrowner(2);
		new CtrlAcceso().addObj("file:///mod/pagina.jsp", ai);
		assertTrue(CtrlAcceso.existe("file:///mod/pagina.jsp"));
		assertFalse(CtrlAcceso.existe("file:///mod/otra.jsp"));
		java.util.List<String> objetos = new java.util.ArrayList<String>();
		for (java.util.Iterator i = CtrlAcceso.objects(); i.hasNext();)
			objetos.add((String) i.next());
		assertTrue(objetos.contains("file:///mod/pagina.jsp"));
		assertEquals(java.util.Arrays.asList("file:///mod/pagina.jsp"), CtrlAcceso.objectDescByGrupo(new Grupo(10)));
		CtrlAcceso ca = new CtrlAcceso();
		assertTrue(ca.canaccess(3, "file:///mod/pagina.jsp", "Read"));
		assertFalse(ca.canaccess(3, "file:///mod/pagina.jsp", "Write"));
		assertTrue(ca.canaccess(4, "file:///mod/pagina.jsp", "Write"));
		assertFalse(ca.canaccess(4, "file:///mod/pagina.jsp", "Read"));
		assertTrue(ca.canaccess(2, "file:///mod/pagina.jsp", "ReadWrite"));
		try {
			// Registering the same object a second time fails with 350.
			new CtrlAcceso().addObj("file:///mod/pagina.jsp", ai);
			fail();
		} catch (SegWebException e) {
			codigo(350, e);
		}
		// Editing the registered ACL object afterwards changes what canaccess answers.
		acl.delgrpreader(10);
		acl.delusrwriter(4);
		assertFalse(ca.canaccess(3, "file:///mod/pagina.jsp", "Read"));
		assertFalse(ca.canaccess(4, "file:///mod/pagina.jsp", "Write"));
	}

	@Test
	public void altasConcurrentesTomanOidsDistintos() throws Exception {
		final java.util.List<Exception> errores = java.util.Collections.synchronizedList(new java.util.ArrayList<Exception>());
		Thread[] hilos = new Thread[6];
		for (int h = 0; h < hilos.length; h++) {
			final int n = h;
			hilos[h] = new Thread() {
				public void run() {
					new Session_id().setSessionid("adm");
					for (int i = 0; i < 4; i++)
						try {
							// Uids run 200..203, 210..213 and so on up to 253, four per thread, so
							// no two threads ask for the same uid.
							int uid = 200 + n * 10 + i;
							uga.addusr(2, nuevoUsuario(uid, "concur" + uid, "clave" + uid, 5));
							uga.addgrp(new Grupo(uid, "grupo" + uid));
							new AccessInfo().setDAC(new ACL());
						} catch (Exception e) {
							errores.add(e);
						}
				}
			};
			hilos[h].start();
		}
		for (Thread t : hilos)
			t.join();
		assertEquals("[]", errores.toString());
		// Six threads of four users make 24 rows, and the count header brings the list to 25.
		assertEquals(25, new BDAccess().consultaBDAL("seguridadwebdb", "select * from usuarios where login like 'concur%'").size());
	}
}
