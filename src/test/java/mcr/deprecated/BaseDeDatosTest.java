/*
 * Covers the older data access helpers: BDAccess queries and updates, paging with RsTransform,
 * street search with ConsCalleU, account lookup in Cuenta, stamp prices in Importes and extensions
 * in Prorrogas. The class setup binds five databases and seeds them once, and the tests then read
 * that shared data. A query result is a list whose first map holds the row count, as a string
 * under filas, followed by the data rows.
 */
package mcr.deprecated;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import standin.ContextoJndi;

import org.junit.BeforeClass;
import org.junit.Test;

/** Los accesos viejos a las bases general, tasa, cei y gralweb. */
public class BaseDeDatosTest {

	/**
	 * A single BDAccess serves the setup and every test.
	 */
	private static final BDAccess bd = new BDAccess();

	@BeforeClass
	public static void bases() throws Exception {
		ContextoJndi.ligarBases("general", "tasa", "cei", "gralweb", "evnerex");
		assertTrue(bd.modificaVariosBD("general", new String[] {
				"insert into calles values (1, 'SAN MARTIN')", "insert into calles values (2, 'MARTIN FIERRO')",
				"insert into calles values (3, 'BELGRANO')" }));
		assertTrue(bd.modificaVariosBD("tasa", new String[] { "insert into mr100901 values (1012345678, 7)",
				"insert into mr100904 values (1032345678, 8)" }));
		assertTrue(bd.modificaVariosBD("cei", new String[] { "insert into sellpreci values (21, 221, 20230101, 40.00)",
				"insert into sellpreci values (21, 221, 20240101, 50.00)" }));
		assertTrue(bd.modificaBD("gralweb", "insert into prorroin values (3, 1, 20240310, 20240320)"));
	}

	@Test
	public void bdAccessConsultaPaginaYModifica() throws Exception {
		ArrayList filas = bd.consultaBDAL("general", "select cod_calle, nom_calle from calles order by cod_calle");
		assertEquals("3", ((HashMap) filas.get(0)).get("filas"));
		assertEquals(4, filas.size());
		assertEquals("BELGRANO", ((HashMap) filas.get(3)).get("nom_calle"));

		// Failed updates return false rather than throwing. In modificaVariosBD the whole batch is
		// undone, so row 9 from the first statement is gone once the second one fails.
		assertFalse(bd.modificaBD("general", "insert into calles values (1, 'REPETIDA')"));
		assertFalse(bd.modificaVariosBD("general", new String[] { "insert into calles values (9, 'NUEVA')",
				"insert into calles values (1, 'REPETIDA')" }));
		assertTrue(bd.consultaBDAL("general", "select * from calles where cod_calle = 9").isEmpty());
		try {
			// Queries, unlike updates, report failure by throwing SQLException.
			bd.consultaBDAL("general", "select * from no_existe");
			fail("una consulta fallida devolvio un resultado");
		} catch (java.sql.SQLException e) {
		}
	}

	@Test
	public void consultaBDFullDevuelveTodasLasFilas() throws Exception {
		// consultaBDFull puts the same list, header first, under result and adds the result set
		// metadata under meta_data.
		HashMap full = bd.consultaBDFull("general", "select nom_calle from calles where cod_calle < 4 order by cod_calle");
		ArrayList filas = (ArrayList) full.get("result");
		assertEquals("3", ((HashMap) filas.get(0)).get("filas"));
		assertEquals("SAN MARTIN", ((HashMap) filas.get(1)).get("nom_calle"));
		assertEquals("BELGRANO", ((HashMap) filas.get(3)).get("nom_calle"));
		assertNotNull(full.get("meta_data"));
		try {
			bd.consultaBDFull("general", "select * from no_existe");
			fail("una consulta fallida devolvio un resultado");
		} catch (java.sql.SQLException e) {
		}
	}

	@Test
	public void bdAccessContadorSincronizado() throws Exception {
		bd.modificaBD("evnerex", "insert into ult_numero (nom_tabla, nom_columna, clave, ult_numero) values ('x', 'y', 0, 41)");
		// The first statement reads the counter and the second writes it, with the new value and
		// the value read as its two parameters. The iterator yields the count header and then the
		// value before the increment, 41, and the table is left holding 42.
		Iterator it = bd.modificaSynchBD("evnerex", "select ult_numero from ult_numero where nom_tabla = 'x'",
				"update ult_numero set ult_numero = ? where nom_tabla = 'x' and ult_numero = ?", "ult_numero");
		it.next();
		assertEquals(41, ((HashMap) it.next()).get("ult_numero"));
		assertEquals(42, ((HashMap) bd.consultaBDAL("evnerex", "select ult_numero from ult_numero where nom_tabla = 'x'").get(1)).get("ult_numero"));
		try {
			// When the update fails the call throws instead of handing out a number that was never
			// incremented.
			bd.modificaSynchBD("evnerex", "select ult_numero from ult_numero where nom_tabla = 'x'",
					"update ult_numero set no_existe = ? where nom_tabla = 'x' and ult_numero = ?", "ult_numero");
			fail("devolvio un numero que no incremento");
		} catch (java.sql.SQLException e) {
		}
	}

	@Test
	public void rsTransformPagina() throws Exception {
		java.sql.Connection c = new standin.InformixDataSource("general").getConnection();
		// The cursor is scrollable, so the same result set can be paged twice.
		java.sql.ResultSet rs = c.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY)
				.executeQuery("select nom_calle from calles order by cod_calle");
		// Page 2, at two rows per page, holds only BELGRANO of the three streets. The header map
		// before it carries regxpag.
		ArrayList pag = new RsTransform().getRsArrayList(rs, 2, 2);
		assertEquals(2, pag.size());
		assertEquals("2", ((HashMap) pag.get(0)).get("regxpag"));
		assertEquals("BELGRANO", ((HashMap) pag.get(1)).get("nom_calle"));
		try {
			// Page 5 would start at row 9, past the three rows, and is refused with the message
			// Pagina Incorrecta.
			new RsTransform().getRsArrayList(rs, 2, 5);
			fail();
		} catch (Exception e) {
			assertEquals("Pagina Incorrecta", e.getMessage());
		}
		c.close();
	}

	@Test
	public void buscaCalles() throws Exception {
		ConsCalleU cons = new ConsCalleU();
		// The search ignores case and matches inside the name. It finds two streets, sorted by
		// name rather than by code.
		cons.setNom_calle_leg("martin");
		Iterator it = cons.getResult();
		assertEquals("2", ((HashMap) it.next()).get("filas"));
		assertEquals("MARTIN FIERRO", ((HashMap) it.next()).get("nom_calle"));
		assertEquals("SAN MARTIN", ((HashMap) it.next()).get("nom_calle"));
		// Renaming the table makes the query fail, and the error arrives with a message starting
		// Error en ConsCalle. The finally block restores the name for the other tests.
		ContextoJndi.ejecutar("general", "alter table calles rename to calles_aparte");
		try {
			cons.getResult();
			fail();
		} catch (Exception e) {
			assertTrue(e.toString(), e.getMessage().startsWith("Error en ConsCalle"));
		} finally {
			ContextoJndi.ejecutar("general", "alter table calles_aparte rename to calles");
		}
	}

	@Test
	public void existeCuentaTGI() throws Exception {
		// 1012345678 is in mr100901 and 1032345678 in mr100904. 1019999999 has no row, and
		// 1222222222 is not found either.
		assertTrue(Cuenta.existeCuentaTGI(1012345678));
		assertTrue(Cuenta.existeCuentaTGI(1032345678));
		assertFalse(Cuenta.existeCuentaTGI(1019999999));
		assertFalse(Cuenta.existeCuentaTGI(1222222222));
	}

	@Test
	public void precioDelSelladoVigente() throws Exception {
		// The price that applies is the one with the latest start date not after the given date.
		// 15/03/2024 takes the 2024 price of 50, 31/12/2023 the 2023 price of 40, and a date
		// before both gives 0.
		assertEquals(50.0f, Importes.calcImpSellado(new Fecha(15032024), 221), 0.001);
		assertEquals(40.0f, Importes.calcImpSellado(new Fecha(31122023), 221), 0.001);
		assertEquals(0f, Importes.calcImpSellado(new Fecha(1012020), 221), 0.001);
	}

	@Test
	public void prorroga() throws Exception {
		// Row (3, 1) runs from 10 to 20 March 2024, so the date moves to the 20th. With 2 there is
		// no matching row and the date comes back unchanged.
		assertEquals("20/03/2024 00:00:00", Prorrogas.verifProrroga(3, 1, new Fecha(10032024)).toString());
		assertEquals("10/03/2024 00:00:00", Prorrogas.verifProrroga(3, 2, new Fecha(10032024)).toString());
	}
}
