/*
 * Tests the tax reconfection code against several databases bound through ContextoJndi and a
 * NexoDaemon started on a local port. The account's debt comes from a COBOL query program run
 * through ConsultaCobol or ConsultaNexo. The program's output files are named by kind plus the
 * first 8 characters of the session. deuda() turns those tables into DatosCuenta and
 * DatosReconfeccion. Reconfeccion then groups the rows by due date and sellado, and addRecibo
 * issues receipts that are checked row by row in gralweb and evnerex.
 */
package ar.gov.lanrodor.tasa;

import static org.junit.Assert.*;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import mcr.deprecated.BDAccess;
import mcr.deprecated.Fecha;
import mcr.utils.nexo.ConsultaCobol;
import mcr.utils.nexo.ConsultaNexo;
import mcr.utils.nexo.File2Table;
import mcr.utils.nexo.File2TableRegister;
import standin.ContextoJndi;
import standin.NexoDaemon;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Reconfeccion, recibos, consultas a las bases y al daemon nexo (stand-in). */
public class ReconfeccionTest {

	private static final String SESION = "sesion1234567";
	/**
	 * The result files are keyed by this 8-character prefix of the session, not the full session
	 * string.
	 */
	private static final String CORTA = SESION.substring(0, 8);
	private static final String CONSULTA = "/usr/bin/runcobol consulta-deuda -k -a";
	private static NexoDaemon daemon;

	/**
	 * Returns today shifted by n days as a yyyyMMdd integer, the same form that toIntRelativity is
	 * compared against.
	 */
	static int dias(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, n);
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(c.getTime()));
	}

	@BeforeClass
	public static void arrancar() throws Exception {
		ContextoJndi.ligarEvnerex();
		ContextoJndi.ligarBases("tasa", "ctrlpago", "cei", "gralweb");
		// The daemon listens on a free port and the client is pointed at it through two JNDI
		// names, so they must be bound before any ConsultaNexo call.
		daemon = new NexoDaemon(0, new File("example/nexo"));
		daemon.start();
		ContextoJndi.ligar("nexoclient/host", "127.0.0.1");
		ContextoJndi.ligar("nexoclient/port", String.valueOf(daemon.getPuerto()));
		// Both due dates are in the past, 30 and 60 days back.
		ContextoJndi.ejecutar("tasa", "insert into vtostasa values (1, " + dias(-30) + ")", "insert into vtostasa values (1, " + dias(-60) + ")",
				"insert into mr100901 values (1012345678, 7)", "insert into horproc values (4, 'Lunes 8 a 12')");
		ContextoJndi.ejecutar("cei", "insert into sellpreci values (21, 221, 20000101, 50.00)");
		ContextoJndi.ejecutar("ctrlpago", "insert into tributos values ('TGI', 'Tasa General de Inmuebles')",
				"insert into sist_tributos values ('TGI', 3, 'Inmobiliario')", "insert into tipos_deuda values ('TGI', 3, 'Comun')",
				"insert into dtos_aplicar values ('TGI', 'web', 0.25, '2000-01-01', null)",
				"insert into dtos_aplicar values ('TGI', 'vencido', 0.50, '2000-01-01', '2000-12-31')");
		ContextoJndi.ejecutar("gralweb", "insert into codsgestion values ('TGI', 1012345678, 555)", "insert into maxfec values (20241115)");
	}

	@AfterClass
	public static void parar() throws Exception {
		daemon.cerrar();
	}

	/** La deuda de la cuenta, como la arma el llamador con lo que devuelve el programa de consulta. */
	static DatosReconfeccion deuda(DatosCuenta[] cuenta) throws Exception {
		// Runs the query program for one account and takes the cuenta and deuda tables from the
		// returned map. Each deuda register becomes a row of the new DatosReconfeccion; cuenta[0]
		// hands the account data back to the caller.
		HashMap archivos = ConsultaCobol.consultar(CONSULTA, new String[] { "1012345678" }, "reconfec", SESION);
		cuenta[0] = new DatosCuenta((File2Table) archivos.get("cuenta." + CORTA));
		DatosReconfeccion dr = new DatosReconfeccion();
		dr.cuenta = "1012345678";
		for (Enumeration<File2TableRegister> e = ((File2Table) archivos.get("deuda." + CORTA)).allRegisters(); e.hasMoreElements();)
			dr.insertRenglon(e.nextElement());
		return dr;
	}

	@Test
	public void consultaCobolYNexo() throws Exception {
		DatosCuenta[] cuenta = new DatosCuenta[1];
		DatosReconfeccion dr = deuda(cuenta);
		assertEquals("1", cuenta[0].get("zona"));
		assertEquals("Juan Perez", cuenta[0].get("titular"));
		assertEquals(2, dr.renglones_sin_agrupar.size());
		HashMap r = (HashMap) dr.renglones_sin_agrupar.get(0);
		assertEquals(126.55f, (Float) r.get("importe"), 0.001);
		assertEquals(23.45f, (Float) r.get("recargo"), 0.001);
		assertEquals(20.0f, (Float) r.get("total_act"), 0.001);
		// After the query, no deuda file for this session is left in /tmp.
		assertFalse(new File("/tmp/deuda." + CORTA).exists());

		HashMap<String, File2Table> t = ConsultaNexo.consultar(CONSULTA, new String[] { "1062345678" }, "reconfec", SESION);
		assertEquals("Ana Gomez", t.get("cuenta." + CORTA).getVal(0, "titular"));
		assertEquals("2", t.get("deuda." + CORTA).getVal(1, "periodo"));

		// For an unknown account, ConsultaCobol returns an empty map, while ConsultaNexo throws an
		// exception with an error message.
		assertTrue(ConsultaCobol.consultar(CONSULTA, new String[] { "999" }, "reconfec", SESION).isEmpty());
		try {
			ConsultaNexo.consultar(CONSULTA, new String[] { "999" }, "reconfec", SESION);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Hubo un error en la ejecuci"));
		}
	}

	@Test
	public void nexoCamposVaciosYArchivoQueNoSeEscribe() throws Exception {
		File datos = File.createTempFile("datos", ".x"), campos = File.createTempFile("campos", ".x");
		java.nio.file.Files.write(datos.toPath(), "1012345678||Juan Perez\n".getBytes());
		java.nio.file.Files.write(campos.toPath(), "cuenta zona titular".getBytes());
		File2Table t = new File2Table(datos.getPath(), campos.getPath());
		// Two adjacent separators give an empty string for the field between them, and the later
		// fields keep their positions.
		assertEquals("", t.getVal(0, "zona"));
		assertEquals("Juan Perez", t.getVal(0, "titular"));
		datos.delete();
		campos.delete();

		// /tmp/cuenta.<sesion> es una carpeta: el archivo recibido no se puede escribir.
		File carpeta = new File(mcr.utils.nexo.NexoClient.PATH + "cuenta.carpeta");
		carpeta.mkdir();
		try {
			mcr.utils.nexo.NexoClient cli = new mcr.utils.nexo.NexoClient(CONSULTA, new String[] { "1012345678" }, "reconfec", "carpeta");
			// The client reports failure instead of throwing when a received file cannot be
			// written.
			assertFalse(cli.isOk());
		} finally {
			carpeta.delete();
			// The other files of the same session may have been written, so they are deleted too.
			for (String f : new String[] { "cuenta.carpeta.campos", "deuda.carpeta", "deuda.carpeta.campos" })
				new File(mcr.utils.nexo.NexoClient.PATH + f).delete();
		}
	}

	private static Vector grupoConSellado(DatosReconfeccion dr, boolean conSellado) {
		// In each group vector, element 1 is the sellado amount. The first group whose sellado is
		// non-zero, or zero, as asked is returned, and null if none matches.
		for (Object g : dr.grupo)
			if ((((Float) ((Vector) g).get(1)) != 0) == conSellado)
				return (Vector) g;
		return null;
	}

	@Test
	public void reconfeccionSinDescuento() throws Exception {
		DatosCuenta[] cuenta = new DatosCuenta[1];
		DatosReconfeccion dr = deuda(cuenta);
		// The zona from the query file is text ("1"), so it is replaced with an Integer before the
		// reconfection.
		cuenta[0].put("zona", Integer.valueOf(1));
		// The tag "otra" has no discount row, so the debt stays split into two groups.
		new Reconfeccion().reconfeccionGral("TGI", cuenta[0], dr, SESION, "otra");
		assertEquals(2, dr.grupo.size());
		Vector vencido = grupoConSellado(dr, true);
		// The group with sellado carries 50 of sellado and a total of 200, and is due on the last
		// day of the current month.
		assertEquals(50.0f, (Float) vencido.get(1), 0.001);
		assertEquals(200.0f, (Float) vencido.get(2), 0.001);
		Fecha ultimo = new Fecha().setHoy0hs();
		ultimo.setUltDia();
		assertEquals(ultimo.toIntRelativity(), ((Fecha) vencido.get(3)).toIntRelativity());
		// The group without sellado totals 100 and is due 5 days from today.
		Vector proximo = grupoConSellado(dr, false);
		assertEquals(100.0f, (Float) proximo.get(2), 0.001);
		assertEquals(dias(5), ((Fecha) proximo.get(3)).toIntRelativity());
	}

	@Test
	public void reconfeccionConDescuentoDelDaemon() throws Exception {
		assertEquals(0.25, Reconfeccion.getPorcentajeDeDescuento("TGI", "web"), 0.0001);
		assertEquals(0, Reconfeccion.getPorcentajeDeDescuento("TGI", "vencido"), 0.0001);
		// The web discount is valid for 10 days from today.
		assertEquals(dias(10), Reconfeccion.vencimientoDescuento(SESION, "web").toIntRelativity());
		DatosCuenta[] cuenta = new DatosCuenta[1];
		DatosReconfeccion dr = deuda(cuenta);
		cuenta[0].put("zona", Integer.valueOf(1));
		new Reconfeccion().reconfeccionGral("TGI", cuenta[0], dr, SESION, "web");
		// With the web discount, all rows fall into one group due when the discount expires. The
		// recargo of its second row and the group total differ from the undiscounted case.
		assertEquals(1, dr.grupo.size());
		Vector g = (Vector) dr.grupo.get(0);
		assertEquals(dias(10), ((Fecha) g.get(3)).toIntRelativity());
		assertEquals(17.59f, (Float) ((HashMap) ((Vector) g.get(0)).get(1)).get("recargo"), 0.001);
		assertEquals(294.14f, (Float) g.get(2), 0.001);
	}

	@Test
	public void agregaRecibo() throws Exception {
		DatosCuenta[] cuenta = new DatosCuenta[1];
		DatosReconfeccion dr = deuda(cuenta);
		cuenta[0].put("zona", Integer.valueOf(1));
		Reconfeccion rec = new Reconfeccion();
		rec.reconfeccionRecibo("TGI", cuenta[0], dr);
		int vencido = dr.grupo.indexOf(grupoConSellado(dr, true));
		// Issues one receipt for the group with sellado and one for the other, each with the same
		// two following arguments and the same operator.
		HashMap r1 = rec.addRecibo(dr, vencido, 0, 10, true, "operador", "TGI", SESION);
		HashMap r2 = rec.addRecibo(dr, 1 - vencido, 0, 10, false, "operador", "TGI", SESION);
		String nro = (String) r1.get("nro_recibo");
		assertEquals(9, nro.length());
		// Receipt numbers are 9-character strings, and the second receipt is numbered one after
		// the first.
		assertEquals(Integer.parseInt(nro) + 1, Integer.parseInt((String) r2.get("nro_recibo")));
		assertEquals(50.0f, (Float) r1.get("imp_sellado"), 0.001);
		assertEquals(200.0f, (Float) r1.get("total_a_pagar"), 0.001);
		assertEquals(1, ((Vector) r1.get("renglones")).size());

		BDAccess bd = new BDAccess();
		// get(1) is the first real row, because entry 0 of consultaBDAL's list is not a data row.
		HashMap recibo = (HashMap) bd.consultaBDAL("gralweb", "select * from recibo where nrorecibor = " + Integer.parseInt(nro)).get(1);
		assertEquals(1012345678, recibo.get("ctarec"));
		assertEquals("operador", recibo.get("usuariorec"));
		ArrayList det = bd.consultaBDAL("gralweb", "select * from detallerec where nrorecibod = " + Integer.parseInt(nro) + " order by sisdet");
		// The receipt with sellado has 3 detail rows, and the highest sisdet (21) is the sellado
		// line. The receipt without sellado gets 2 rows.
		assertEquals(3, det.size());
		assertEquals(21, ((HashMap) det.get(2)).get("sisdet"));
		assertEquals(2, bd.consultaBDAL("gralweb", "select * from detallerec where nrorecibod = " + (Integer.parseInt(nro) + 1)).size());
		// Each receipt also records a type 2 web procedure whose id_objeto is TGI followed by the
		// receipt number.
		assertEquals(2, bd.consultaBDAL("evnerex", "select * from tramites_web where tipo_tramite = 2 and id_objeto = 'TGI" + Integer.parseInt(nro) + "'").size());
	}

	@Test
	public void consultasALasBases() throws Exception {
		assertEquals(1, Reconfeccion.obtenerZona("TGI", 1012345678));
		assertEquals(3, Reconfeccion.obtenerZona("TGI", 1062345678));
		try {
			Reconfeccion.obtenerZona("TGI", 1234567);
			fail();
		} catch (Exception e) {
			// A 7-digit account is rejected with this message before any zone lookup.
			assertEquals("La cuenta no tiene formato válido", e.getMessage());
		}
		assertEquals(7, Reconfeccion.obtenerBroche("TGI", 1012345678, 1));
		assertTrue(Reconfeccion.verificaCodGestion("TGI", 1012345678, 555));
		assertFalse(Reconfeccion.verificaCodGestion("TGI", 1012345678, 556));
		assertEquals(555, Reconfeccion.obtenerCodGestion("TGI", 1012345678));
		assertEquals(20241115, Reconfeccion.obtenerMaxFecha().toIntRelativity());
		assertEquals("Comun", Reconfeccion.tipoDeuda("TGI", 3));
		assertEquals("Tasa General de Inmuebles", Reconfeccion.descTributo("TGI"));
		assertEquals("Inmobiliario", Reconfeccion.nomSistema("TGI", 3));
		assertEquals("Lunes 8 a 12", Reconfeccion.obtenerHorariosProc(4));
		// A schedule code with no row returns a single space instead of null.
		assertEquals(" ", Reconfeccion.obtenerHorariosProc(5));
	}
}
