/*
 * Checks Tramite, Consulta, Reclamo and Varios against the evnerex and ctrlpago databases bound
 * through ContextoJndi. The areas covered are numbering from ult_numero, long texts stored in
 * pieces, answers and derivations recorded as state rows, rejection of a repeated payment claim,
 * and the back office listings. Rows are read back through BDAccess.consultaBDAL, whose element 0
 * is a header map with the row count, so data rows start at index 1.
 */
package evnerex;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import mcr.deprecated.BDAccess;
import mcr.deprecated.Fecha;
import standin.ContextoJndi;

import org.junit.BeforeClass;
import org.junit.Test;

/** Tramites, consultas, reclamos de pago y el back office. */
public class EvnerexTest {

	@BeforeClass
	public static void bases() throws Exception {
		ContextoJndi.ligarEvnerex();
		ContextoJndi.ligarBases("ctrlpago");
		// The descriptions are inserted with trailing spaces, which reclamoDePago expects to come
		// back trimmed.
		ContextoJndi.ejecutar("ctrlpago", "insert into tributos values ('TGI', 'Tasa General de Inmuebles  ')",
				"insert into sist_tributos values ('TGI', 3, 'Sistema TGI  ')");
	}

	/**
	 * Returns the list from consultaBDAL unchanged: index 0 holds the count header and the data
	 * rows follow it.
	 */
	private static ArrayList filas(String sql) throws Exception {
		return new BDAccess().consultaBDAL("evnerex", sql);
	}

	@Test
	public void tramiteConNumeroDeUltimoNumero() throws Exception {
		Tramite t = new Tramite(Short.valueOf((short) 3), "obj", "Ana", "Gomez", "Mitre 1", "555", "ana@x.com");
		Tramite u = new Tramite(Short.valueOf((short) 3), "obj", "Ana", "Gomez", "Mitre 1", "555", "ana@x.com");
		// Two creations in a row take consecutive numbers from the counter.
		assertEquals(t.nro_tramite.intValue() + 1, u.nro_tramite.intValue());
		HashMap fila = (HashMap) filas("select * from tramites_web where tipo_tramite = 3 and nro_tramite = " + t.nro_tramite).get(1);
		assertEquals("Gomez", fila.get("apellido"));
		// Creating a tramite of type 3 writes no state row.
		assertTrue(filas("select * from estados_tramites where tipo_tramite = 3").isEmpty());
	}

	@Test
	public void consultaCreaCargaRespondeYDeriva() throws Exception {
		StringBuilder texto = new StringBuilder();
		// Seventy chunks make 690 characters. The test expects them stored as four rows of
		// textos_cons and joined back unchanged on load.
		for (int i = 0; i < 70; i++)
			texto.append("consulta").append(i);
		Consulta c = new Consulta(Short.valueOf((short) 1), "Juan", "Perez", "Mitre 2", "444", "j@x.com", texto.toString(),
				Short.valueOf((short) 5), "Pyme SRL", "Comercio");
		Integer nro = c.nro_tramite;
		assertEquals(4, filas("select * from textos_cons where tipo_tramite = 1 and numero = " + nro).size());

		// This two-argument constructor loads the stored consulta by type and number instead of
		// creating a new one.
		Consulta cargada = new Consulta(Short.valueOf((short) 1), nro);
		assertEquals(texto.toString(), cargada.getDsc_consulta());
		assertEquals(Short.valueOf((short) 5), cargada.getCod_soci());
		assertEquals("Pyme SRL", cargada.getRazon_soc());
		assertEquals("Perez", cargada.getApellido());
		// An unanswered consulta reports an empty answer, not null.
		assertEquals("", cargada.getDsc_rta());

		// The derivation goes through the original object and the answer through the loaded one. A
		// fresh load must see both, and the number then has four rows in estados_tramites.
		c.derivar("Produccion", "operador");
		cargada.responder("La respuesta", "operador");
		Consulta otra = new Consulta(Short.valueOf((short) 1), nro);
		assertEquals("La respuesta", otra.getDsc_rta());
		assertEquals("Produccion", otra.getDerivado());
		assertNotNull(otra.getFecha_rta());
		assertNotNull(otra.getFecha_der());
		assertEquals(4, filas("select * from estados_tramites where tipo_tramite = 1 and nro_tramite = " + nro).size());
	}

	@Test
	public void reclamoDePago() throws Exception {
		Reclamo r = new Reclamo(Short.valueOf((short) 1), "TGI-1", "Ana", "Gomez", "555", "a@x.com", "TGI", Short.valueOf((short) 3),
				Integer.valueOf(1012345678), Short.valueOf((short) 2024), Short.valueOf((short) 2), Short.valueOf((short) 0),
				new Fecha(5032024), new BigDecimal("1500.50"), "Banco", "doble pago");
		// Filing the same claim again must fail with exactly this message.
		try {
			new Reclamo(Short.valueOf((short) 1), "TGI-1", "Ana", "Gomez", "555", "a@x.com", "TGI", Short.valueOf((short) 3),
					Integer.valueOf(1012345678), Short.valueOf((short) 2024), Short.valueOf((short) 2), Short.valueOf((short) 0),
					new Fecha(5032024), new BigDecimal("1500.50"), "Banco", "otra vez");
			fail("acepto un reclamo repetido");
		} catch (Exception e) {
			assertEquals("El reclamo ya se encuentra registrado", e.getMessage());
		}
		Reclamo cargado = new Reclamo(Short.valueOf((short) 1), r.nro_tramite);
		assertEquals(Integer.valueOf(1012345678), cargado.getCuenta());
		assertEquals(Short.valueOf((short) 2), cargado.getPeriodo());
		assertEquals(0, new BigDecimal("1500.50").compareTo(cargado.getImp_pagado()));
		// Fecha(5032024) reads as d mm yyyy, that is 05/03/2024, and comes back in database form.
		assertEquals("'2024-03-05'", cargado.getFecha_pago().toDB_date());
		// The descriptions come back without the padding the setup inserted.
		assertEquals("Tasa General de Inmuebles", cargado.getDscTrib());
		assertEquals("Sistema TGI", cargado.getNomSist());
		cargado.responder(Short.valueOf((short) 7), "acreditado el 10/03", "operador");
		Reclamo respondido = new Reclamo(Short.valueOf((short) 1), r.nro_tramite);
		assertEquals(Short.valueOf((short) 7), respondido.getCod_rta());
		assertEquals("acreditado el 10/03", respondido.getRespuesta_variable());
		// Answer code 7 maps to a fixed text, kept apart from the free text passed along with it.
		assertEquals("El pago fue acreditado", respondido.getRta());
	}

	@Test
	public void backOffice() throws Exception {
		ArrayList estados = Varios.selTramitesPorEstado(1);
		assertEquals(4, estados.size());
		Tramite t1 = new Tramite(Short.valueOf((short) 1), "a", "Uno", "Primero", null, null, null);
		Tramite t2 = new Tramite(Short.valueOf((short) 1), "b", "Dos", "Segundo", null, null, null);
		// Pins every type-1 state to 1 January and gives t2 a state 3 on 2 January, so the date
		// filters below have fixed times to match.
		ContextoJndi.ejecutar("evnerex", "update estados_tramites set fecha_hora = '2024-01-01 10:00:00' where tipo_tramite = 1",
				"insert into estados_tramites (tipo_tramite, nro_tramite, fecha_hora, cod_estado, usuario) values (1, "
						+ t2.nro_tramite + ", '2024-01-02 10:00:00', 3, 'op')");
		ArrayList iniciados = Varios.listarTramites(1, 1, "e.nro_tramite", "asc", null, null);
		assertEquals(2, iniciados.size());
		// As in the BDAccess results, index 1 is the first data row, here t1, ordered by
		// e.nro_tramite ascending.
		assertEquals(t1.nro_tramite, ((HashMap) iniciados.get(1)).get("nro_tramite"));
		// Fecha(1012024) to Fecha(3012024) spans 1 to 3 January and takes in t2's state change; 3
		// to 4 January contains none.
		assertEquals(2, Varios.listarTramites(1, 3, "e.nro_tramite", "asc", new Fecha(1012024), new Fecha(3012024)).size());
		assertTrue(Varios.listarTramites(1, 3, "e.nro_tramite", "asc", new Fecha(3012024), new Fecha(4012024)).isEmpty());

		// Type 1 maps to two recipient addresses, and an unknown type gives an empty array rather
		// than null.
		assertEquals(Arrays.asList("consultas@lanrodor.gov.ar", "pymes@lanrodor.gov.ar"), Arrays.asList(Varios.destinatarios(1)));
		assertEquals(0, Varios.destinatarios(9).length);
		// str2db wraps text in quotes, doubles any inner quote, and turns null into the bare word
		// null.
		assertEquals("'D''Angelo'", Varios.str2db("D'Angelo"));
		assertEquals("null", Varios.str2db(null));
		ContextoJndi.ejecutar("evnerex", "insert into ult_numero (nom_tabla, nom_columna, clave, ult_numero) values ('otra', 'nro', 9, 40)");
		// obtenerUltNro returns the stored value and advances it, so the second call gives 41. A
		// key with no row throws instead of returning a number.
		assertEquals(40, Varios.obtenerUltNro("otra", "nro", "9"));
		assertEquals(41, Varios.obtenerUltNro("otra", "nro", "9"));
		try {
			Varios.obtenerUltNro("otra", "nro", "8");
			fail("devolvio un numero sin fila");
		} catch (Exception e) {
		}
	}
}
