/*
 * Integration tests for the audit DAOs against the evnerex database bound through ContextoJndi.
 * Every test first saves an OperacionAuditable built by auditoria(). It then saves or loads a
 * dependent record (ReclamoWeb, ConsultaPyme) under the same type and number. Results are checked
 * both through the DAOs' load methods and with raw row counts from filas().
 */
package ar.gov.lanrodor.auditoria;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ar.gov.lanrodor.core.MCRSystemException;
import mcr.deprecated.BDAccess;
import standin.ContextoJndi;

import org.junit.BeforeClass;
import org.junit.Test;

/** Registro de auditoria, reclamo web y consulta PYME. */
public class AuditoriaTest {

	@BeforeClass
	public static void bases() {
		ContextoJndi.ligarEvnerex();
	}

	/**
	 * Builds a fully populated record so that every field can be compared after a save and load
	 * round trip; only the type and number vary per test.
	 */
	static OperacionAuditable auditoria(int tipo, int numero) {
		OperacionAuditable oa = new OperacionAuditable(tipo, numero);
		oa.setIdObjeto("TGI-123");
		oa.setNombre("Juan");
		oa.setApellido("Perez");
		oa.setDireccion("San Martin 100");
		oa.setTelefono("4444444");
		oa.setEmail("juan@x.com");
		oa.setIp("10.1.2.3");
		oa.setIdUsuario(77);
		return oa;
	}

	private static int filas(String sql) throws Exception {
		// The list from consultaBDAL holds one entry more than the matching rows
		// (LoginTest.sesiones sees 2 for a single session), so 1 is subtracted. Math.max keeps the
		// result at 0 when the list comes back empty.
		return Math.max(0, new BDAccess().consultaBDAL("evnerex", sql).size() - 1);
	}

	@Test
	public void guardaYCargaConYSinSeguimiento() throws Exception {
		OperacionAuditableDAO dao = new OperacionAuditableDAO();
		dao.save(auditoria(1, 5));
		dao.save(auditoria(3, 6));
		OperacionAuditable oa = dao.load(1, 5);
		assertEquals("TGI-123", oa.getIdObjeto());
		assertEquals("Perez", oa.getApellido());
		assertEquals("juan@x.com", oa.getEmail());
		assertEquals("10.1.2.3", oa.getIp());
		// Saving type 1 adds a state row with cod_estado 1 and the user id as text ('77'), while
		// saving type 3 adds none.
		assertEquals(1, filas("select * from estados_tramites where tipo_tramite = 1 and nro_tramite = 5 and cod_estado = 1 and usuario = '77'"));
		assertEquals(0, filas("select * from estados_tramites where tipo_tramite = 3"));
		// A load for a missing pair still returns an object, with null fields, rather than null.
		assertNull(dao.load(1, 999).getNombre());
	}

	@Test
	public void guardadoRechazadoNoDejaTramite() throws Exception {
		try {
			new OperacionAuditableDAO().save(auditoria(9, 1));
			fail();
		} catch (MCRSystemException e) {
			// The rejected save of type 9 must leave no tramites_web row behind, not even a
			// partial one.
			assertEquals(0, filas("select * from tramites_web where tipo_tramite = 9"));
		}
	}

	@Test
	public void reclamoWebVuelveCompleto() throws Exception {
		Calendar pago = new GregorianCalendar(2024, Calendar.MARCH, 5);
		new OperacionAuditableDAO().save(auditoria(1, 8));
		ReclamoWeb rw = new ReclamoWeb("TGI", 3, "1012345678", 2024, 2, 0, pago, 1500.5, "Banco Municipal", "pague dos veces",
				auditoria(1, 8));
		rw.grabar();
		ReclamoWeb r = new ReclamoWebDAO().load(1, 8);
		assertEquals("TGI", r.getTributo());
		assertEquals(3, r.getSistema());
		assertEquals("1012345678", r.getCuenta());
		assertEquals(2024, r.getAnio());
		assertEquals(2, r.getPeriodo());
		assertEquals(1500.5, r.getImportePagado(), 0.001);
		assertEquals("Banco Municipal", r.getBanco());
		assertEquals("pague dos veces", r.getObservacion());
		// The dates are compared as milliseconds because the loaded value is a different Calendar
		// instance.
		assertEquals(pago.getTimeInMillis(), r.getFechaPago().getTimeInMillis());
		assertEquals("10.1.2.3", r.getAuditoria().getIp());
	}

	@Test
	public void consultaPymeGuardaYCarga() throws Exception {
		StringBuilder texto = new StringBuilder();
		// Builds a 710-character text (10 pieces of 11 chars plus 50 of 12), long enough that it
		// is stored across several rows.
		for (int i = 0; i < 60; i++)
			texto.append("pregunta ").append(i).append(' ');
		new OperacionAuditableDAO().save(auditoria(1, 9));
		ConsultaPyme cp = new ConsultaPyme(texto.toString(), 12, "Metalurgica SA", "Industria", auditoria(1, 9));
		cp.setDescripcionRespuesta("respuesta");
		cp.setDerivado("Produccion");
		cp.setFechaDerivacion(new GregorianCalendar(2024, Calendar.APRIL, 1, 10, 30));
		new ConsultaPymeDAO().save(cp);
		ConsultaPyme c = new ConsultaPymeDAO().load(1, 9);
		assertEquals(texto.toString(), c.getDescripcionConsulta());
		assertEquals(3, filas("select * from textos_cons where tipo_tramite = 1 and numero = 9"));
		assertEquals("respuesta", c.getDescripcionRespuesta());
		assertEquals(12, c.getCodigoSociedad());
		assertEquals("Metalurgica SA", c.getRazonSocial());
		assertEquals("Industria", c.getActividad());
		assertEquals("Produccion", c.getDerivado());
		assertEquals(new GregorianCalendar(2024, Calendar.APRIL, 1, 10, 30).getTimeInMillis(), c.getFechaDerivacion().getTimeInMillis());
		// fechaRespuesta was never set before saving, so it loads back as null.
		assertNull(c.getFechaRespuesta());
		assertEquals("Perez", c.getAuditoria().getApellido());
		// Unlike OperacionAuditableDAO.load, a missing consultation yields null itself.
		assertNull(new ConsultaPymeDAO().load(1, 999));
	}
}
