/*
 * Tests of group membership, the user and group directory, page access decisions and error texts
 * against the seguridadwebdb fixture. A single MCRLoginFacade for jperez is logged in once for the
 * whole class and shared by the tests that only read through it. Tests that alter tables through
 * ContextoJndi.ejecutar undo the change before asserting further.
 */
package ar.gov.lanrodor.segweb;

import static ar.gov.lanrodor.segweb.LoginTest.nombres;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ar.gov.lanrodor.segweb.dao.GrupoDao;
import ar.gov.lanrodor.segweb.dao.UsuarioDao;
import mcr.seguridadweb.CtrlAcceso;
import mcr.seguridadweb.Error;
import mcr.seguridadweb.Grupo;
import mcr.seguridadweb.UsrGrpAdm;
import mcr.seguridadweb.Usuario;
import standin.ContextoJndi;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pertenencia a grupos, directorio, decisiones de acceso y textos de error. */
public class AccesoTest {

	/**
	 * Logged in once in bases() with session a1 and never logged out, so it stays usable by every
	 * test in the class.
	 */
	private static MCRLoginFacade juan;

	@BeforeClass
	public static void bases() throws Exception {
		ContextoJndi.ligarSeguridad();
		juan = new MCRLoginFacade("jperez");
		juan.login("juan123", "a1");
	}

	@Test
	public void perteneceAGruposDirectosYAnidados() throws Exception {
		assertTrue(juan.perteneceGrupo("sistemas"));
		assertTrue(juan.perteneceGrupo("municipio"));
		assertFalse(juan.perteneceGrupo("ajenos"));
		assertEquals(Arrays.asList("municipio", "sistemas"), sorted(juan.getGrupos()));
		UsrGrpAdm uga = new UsrGrpAdm();
		assertTrue(uga.perteneceusr(new Usuario(3, 'U'), new Grupo(11)));
		assertFalse(uga.perteneceusr(new Usuario(4, 'U'), new Grupo(10)));
		// Nesting is directional: the check is true for (10, 11) and false for (11, 10).
		assertTrue(uga.pertenecegrp(10, 11));
		assertFalse(uga.pertenecegrp(11, 10));
		assertEquals(Arrays.asList("sistemas"), nombres(new Grupo(11).getGrupos()));
		assertEquals(1, new Grupo(11).getUsuarios().size());
	}

	@Test
	public void getGruposNoGuardaUnaListaIncompleta() throws Exception {
		MCRLoginFacade f = new MCRLoginFacade("jperez");
		f.login("juan123", "a2");
		// Renaming the membership table makes the next getGrupos fail. The rename is undone in
		// finally so that later tests see the table again.
		ContextoJndi.ejecutar("seguridadwebdb", "alter table miembros_grupos rename to miembros_aparte");
		try {
			f.getGrupos();
			fail();
		} catch (SegWebException e) {
		} finally {
			ContextoJndi.ejecutar("seguridadwebdb", "alter table miembros_aparte rename to miembros_grupos");
		}
		// After the table is restored, the same facade returns the full list, so the failed call
		// left no partial list cached.
		assertEquals(Arrays.asList("municipio", "sistemas"), sorted(f.getGrupos()));
		f.logout("a2");
	}

	@Test
	public void usuarioGetGruposIncluyeLosAnidadosYNoLosDeUnGrupoDeIgualOid() throws Exception {
		assertEquals(Arrays.asList("municipio", "sistemas"), sorted(nombres(new Usuario(3, 'U').getGrupos())));
		// User 4 has the same number as a group oid but belongs to no group, so its list is empty.
		assertTrue(new Usuario(4, 'U').getGrupos().isEmpty());
	}

	@Test
	public void directorio() throws Exception {
		assertEquals(4, MCRUtils.getAllUsers().size());
		assertEquals(4, MCRUtils.getAllGroups().size());
		assertTrue(MCRUtils.existeUsuario("jperez"));
		assertFalse(MCRUtils.existeUsuario("nadie"));
		assertTrue(MCRUtils.existeGrupo("sistemas"));
		assertFalse(MCRUtils.existeGrupo("nada"));
		assertEquals("jperez", UsuarioDao.getUserById(3).getLogin());
		assertEquals("municipio", GrupoDao.getGroupById(11).getNombre());
		UsrGrpAdm uga = new UsrGrpAdm();
		assertEquals("agomez", ((HashMap) uga.usuarios()).get(4));
		assertEquals("sistemas", ((HashMap) uga.grupos()).get(10));
		// getNextUid is the highest uid plus one: 5 with uids up to 4, and 41 once a row with uid
		// 40 exists. That row is deleted right after, so the fixture stays as it was.
		assertEquals(5, uga.getNextUid());
		ContextoJndi.ejecutar("seguridadwebdb", "insert into usuarios values (5, 4, 4, 4, 40, 'cuarenta', 2)");
		assertEquals(41, uga.getNextUid());
		ContextoJndi.ejecutar("seguridadwebdb", "delete from usuarios where uid = 40");
		// With group ids up to 12, the next gid is 13.
		assertEquals(13, uga.getNextGid());
		assertEquals(1, uga.tusr(2).tipoUsr);
		assertTrue(uga.existeusr("agomez"));
		assertTrue(uga.existeusr(3));
		assertTrue(uga.existegrp(12));
		assertFalse(uga.existegrp(99));
	}

	@Test
	public void ctrlAccesoPorUsuarioGrupoDuenioYPublico() throws Exception {
		CtrlAcceso ca = new CtrlAcceso();
		// Read on lectura.jsp is granted to user 3 but not to user 4, and that grant does not
		// cover Write.
		assertTrue(ca.canaccess(3, "mod/lectura.jsp", "Read"));
		assertFalse(ca.canaccess(4, "mod/lectura.jsp", "Read"));
		assertFalse(ca.canaccess(3, "mod/lectura.jsp", "Write"));
		assertTrue(ca.canaccess(3, "mod/escritura.jsp", "Write"));
		// Holding Write on escritura.jsp does not satisfy a ReadWrite request.
		assertFalse(ca.canaccess(3, "mod/escritura.jsp", "ReadWrite"));
		assertTrue(ca.canaccess(4, "mod/publica.jsp", "Read"));
		assertTrue(ca.canaccess(4, "mod/propia.jsp", "ReadWrite"));
		assertFalse(ca.canaccess(3, "mod/propia.jsp", "Read"));
		try {
			// A permission name outside the known ones raises SegWebException with code 155
			// instead of returning false.
			ca.canaccess(3, "mod/lectura.jsp", "Borrar");
			fail();
		} catch (SegWebException e) {
			assertEquals(155, e.getCode());
		}
	}

	@Test
	public void accessControlPaginasTiposYModulo() throws Exception {
		AccessControl ac = new AccessControl();
		// Paths are checked as module plus page. The allowed page and the css file type pass
		// without a stored grant, while lectura.jsp passes only through juan's stored grant and
		// propia.jsp is refused.
		ac.setModule("mod");
		ac.addPageAllowed("/index.jsp");
		ac.addFileTypeAllowed("css");
		assertTrue(ac.canAccess(juan, "/index.jsp", AccessControl.READ));
		assertTrue(ac.canAccess(juan, "/estilos/a.css", AccessControl.READ));
		assertTrue(ac.canAccess(juan, "/lectura.jsp", AccessControl.READ));
		assertFalse(ac.canAccess(juan, "/propia.jsp", AccessControl.READ));
		try {
			// A facade that never logged in raises the shared USR_NO_LOGEADO instance, even for an
			// allowed page.
			ac.canAccess(new MCRLoginFacade("agomez"), "/index.jsp", AccessControl.READ);
			fail();
		} catch (SegWebException e) {
			assertSame(SegWebException.USR_NO_LOGEADO, e);
		}
	}

	@Test
	public void textoDeError() {
		assertEquals("Usuario inexistente", new Error().getError(104).mensaje);
		assertEquals("Seguridad", new Error().getError(104).origen);
		// An unknown code does not fail; it produces a "not found" text.
		assertEquals("Error 999 no encontrado", new Error().getError(999).mensaje);
	}

	/**
	 * Sorts the given list in place and returns that same list, so it changes the list returned by
	 * getGrupos.
	 */
	private static List<String> sorted(List l) {
		java.util.Collections.sort(l);
		return l;
	}
}
