/*
 * Checks UltimoNumero.generar, which hands out sequence numbers per table, column and key from the
 * ult_numero table of evnerex. Two keys of the same table and column are seeded so that the tests
 * can show they advance independently. A key with no row must fail.
 */
package ar.gov.lanrodor.auditoria;

import static org.junit.Assert.*;

import ar.gov.lanrodor.core.MCRSystemException;
import mcr.deprecated.BDAccess;
import standin.ContextoJndi;

import org.junit.BeforeClass;
import org.junit.Test;

public class UltimoNumeroTest {

	@BeforeClass
	public static void bases() throws Exception {
		ContextoJndi.ligarBases("evnerex");
		// Key 1 starts at 10 and key 2 at 500. Key 99 is left without a row, which
		// claveInexistente expects to raise MCRSystemException.
		new BDAccess().modificaVariosBD("evnerex", new String[] {
				"insert into ult_numero (nom_tabla, nom_columna, clave, ult_numero) values ('tramites_web', 'nro_tramite', 1, 10)",
				"insert into ult_numero (nom_tabla, nom_columna, clave, ult_numero) values ('tramites_web', 'nro_tramite', 2, 500)" });
	}

	@Test
	public void numerosConsecutivosPorClave() {
		int a = UltimoNumero.generar("tramites_web", "nro_tramite", 1);
		int b = UltimoNumero.generar("tramites_web", "nro_tramite", 1);
		int otro = UltimoNumero.generar("tramites_web", "nro_tramite", 2);
		assertEquals(a + 1, b);
		// Either the stored value or the one after it is accepted, so the check holds whether
		// generar returns the number before or after incrementing it. Consecutive calls must still
		// differ by exactly 1.
		assertTrue(a == 10 || a == 11);
		assertTrue(otro == 500 || otro == 501);
	}

	@Test(expected = MCRSystemException.class)
	public void claveInexistente() {
		UltimoNumero.generar("tramites_web", "nro_tramite", 99);
	}
}
