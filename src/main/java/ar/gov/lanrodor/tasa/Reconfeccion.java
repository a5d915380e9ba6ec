/*
 * Builds reissued payment receipts for tax account debt. It gives each debt row a new due date,
 * groups the rows by that date with totals and a sellado amount, and writes one chosen group to
 * the recibo and detallerec tables. reconfeccionGral picks the path: a nonzero percentage from
 * getPorcentajeDeDescuento selects the discounting overload of reconfeccionRecibo, otherwise the
 * plain one runs. Both overloads fill DatosReconfeccion.grupo, which addRecibo then reads by
 * index, so addRecibo must run after one of them. Receipt numbers and discount due dates come from
 * external COBOL programs run through NexoClient and ConsultaCobol.
 */
package ar.gov.lanrodor.tasa;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import mcr.deprecated.Fecha;
import mcr.deprecated.Importes;
import mcr.utils.nexo.ConsultaCobol;
import mcr.utils.nexo.File2Table;
import mcr.utils.nexo.NexoClient;
import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

import evnerex.Tramite;

/**
 * The class has no instance fields, so its instance methods depend only on their arguments and the
 * database, and any instance can be used.
 */
public class Reconfeccion {

	/**
	 * Pool names passed to DBConnectionManager.getConnection. gralweb serves codsgestion, recibo,
	 * detallerec and maxfec; ctrlpago serves the discount, debt type and description tables; tasa
	 * serves the broche, due-date and horproc tables.
	 */
	private static final String GRALWEB_CONNECTION = "gralweb";
	private static final String CTRLPAGO_CONNECTION = "ctrlpago";
	private static final String TASA_CONNECTION = "tasa";
	/**
	 * Field values from the COBOL output that vencimientoDescuento treats as "no date", together
	 * with VACIO after trimming.
	 */
	private static final String OCHO_CEROS = "00000000";
	private static final String VACIO = "";	

	/**
	 * Reads the account's CodGestion from gralweb and reports whether it equals cod_gestion. The
	 * tribute is bound as a parameter and the account number is concatenated into the SQL text.
	 * Only the first row is compared.
	 */
	public static boolean verificaCodGestion(String tributo, int cuenta, long cod_gestion) throws Exception {
		String SQL = "select CodGestion from codsgestion where TribC=? and CuentaC=" + cuenta;
		boolean ret = false;
		DBConnectionManager c = null;
		Connection conn = null;
		PreparedStatement stm = null;
		ResultSet rs = null;

		try {
			c = DBConnectionManager.getInstance();
			conn = c.getConnection(GRALWEB_CONNECTION);
			stm = conn.prepareStatement(SQL);
			stm.setString(1, tributo);
		} catch (SQLException e) {
			Libera.liberabase(c, conn, stm, rs, "Excepcion SQL al cerrar - fverificaCodGestion");
			throw new Exception("Excepción SQL antes de instrucción - fverificaCodGestion");
		}

		try {
			rs = stm.executeQuery();
			// With no row the cursor is not on a row, so getLong throws SQLException, which the
			// catch turns into the generic Exception.
			rs.next();
			ret = (rs.getLong("CodGestion") == cod_gestion);
		} catch (SQLException e) {
			throw new Exception("Excepción SQL - fverificaCodGestion ");
		} finally {
			Libera.liberabase(c, conn, stm, rs, "Excepción SQL al cerrar - fverificaCodGestion");
		}
		return ret;
	}

	/**
	 * Maps a TGI account to zone 1 to 4 by a two-digit section taken from the account number
	 * padded to ten digits. Example: 203000123 becomes "0203000123", characters 1 and 2 give "20",
	 * and the result is zone 4. Likewise 101234567 gives "10" and zone 2. A section not listed,
	 * such as "00" or "22", throws, and so does any tribute other than TGI.
	 */
	public static int obtenerZona(String tributo, int cuenta) throws Exception {

		NumberFormat forml = new DecimalFormat("0000000000");
		String cuentaStr = forml.format(cuenta);
		// Position 0 of the padded number is skipped; the section is the two characters that
		// follow it.
		String seccion = cuentaStr.substring(1, 3);
		int ret = 0;

		// Sections 01 and 02 give zone 1; 09, 10, 16 and 17 give zone 2; 06 to 08 and 13 to 15
		// give zone 3; 03 to 05, 11, 12 and 18 to 21 give zone 4.
		if (tributo.equals("TGI")) {
			if (seccion.equals("01") || seccion.equals("02")) ret = 1;
			else {
				if (seccion.equals("09") || seccion.equals("10") || seccion.equals("16") || seccion.equals("17")) ret = 2;
				else {
					if (seccion.equals("06") || seccion.equals("07") || seccion.equals("08") || seccion.equals("13") || seccion.equals("14")
							|| seccion.equals("15")) ret = 3;
					else {
						if (seccion.equals("03") || seccion.equals("04") || seccion.equals("05") || seccion.equals("11") || seccion.equals("12")
								|| seccion.equals("18") || seccion.equals("19") || seccion.equals("20") || seccion.equals("21")) {
							ret = 4;
						} else
							throw new Exception("La cuenta no tiene formato válido");
					} // else 6..15
				} // else 9..17
			} // else 1..2
		} else
			throw new Exception("Tributo no válido");
		return ret;
	}

	/*
	 * Devuelve el broche de la cuenta según su zona de TGI.
	 */
	public static int obtenerBroche(String tributo, int cuenta, int zona) throws Exception {
		String SQL = "";
		int ret = -1;

		if (tributo.equals("TGI")) {
			// Each zone has its own broche table. zona is expected to come from obtenerZona, and
			// any other value throws before a connection is taken.
			if (zona == 1) SQL = "select NroBrocheA from mr100901 where CtaA=" + cuenta;
			else if (zona == 2) SQL = "select NroBrocheA from mr100902 where CtaA=" + cuenta;
			else if (zona == 3) SQL = "select NroBrocheA from mr100903 where CtaA=" + cuenta;
			else if (zona == 4) SQL = "select NroBrocheA from mr100904 where CtaA=" + cuenta;
			else
				throw new Exception("No se puede determinar la zona");

			DBConnectionManager t = null;
			Connection connTasa = null;
			Statement stmTasa = null;
			ResultSet rsTasa = null;

			try {
				t = DBConnectionManager.getInstance();
				connTasa = t.getConnection(TASA_CONNECTION);
				stmTasa = connTasa.createStatement();
			} catch (SQLException e) {
				Libera.liberabase(t, connTasa, stmTasa, rsTasa, "Excepcion SQL al cerrar - fobtenerBroche");
				throw new Exception("Excepción SQL antes de instrucción - fobtenerBroche");
			}

			try {
				rsTasa = stmTasa.executeQuery(SQL);
				// A missing account is an error, so the initial -1 is never returned: every path
				// either sets ret from the row or throws.
				if (!rsTasa.next()) throw new Exception("No se puede determinar el broche");
				ret = rsTasa.getInt("NroBrocheA");
			} catch (SQLException e) {
				// Only SQLException is wrapped here. The Exception thrown above for a missing row
				// passes this catch unchanged and still runs the finally.
				throw new Exception("Excepción SQL - fobtenerBroche " + e);
			} finally {
				Libera.liberabase(t, connTasa, stmTasa, rsTasa, "Excepcion SQL al cerrar - fobtenerBroche");
			}

		} else
			throw new Exception("Tributo no válido");
		return ret;
	}

	/**
	 * Devuelve el vencimiento con recargo
	 * 
	 * @param fec_vto_orig
	 * @param fec_emision
	 * @return l_fecha
	 */
	public Fecha calcularVencimiento(Fecha fec_vto_orig, Fecha fec_emision) {
		// Moves the original due date forward one month at a time, at most twice, while the issue
		// date is strictly later. Example: original 10 March, issue 20 April gives 10 April and
		// then 10 May, and 10 May is returned. If the issue date is still later after two months,
		// setUltDia is called on fec_emision and that same object is returned. Equal dates leave
		// the original unchanged.
		Fecha l_fecha = new Fecha(fec_vto_orig);
		int v_i = 1;

		while (fec_emision.getFechaTS() > l_fecha.getFechaTS() && v_i <= 2) {
			l_fecha = l_fecha.sumarMes(1);
			v_i++;
		}
		if (fec_emision.getFechaTS() > l_fecha.getFechaTS()) {
			fec_emision.setUltDia();
			l_fecha = fec_emision;
		}
		return l_fecha;
	}

	/**
	 * Returns a nonzero sellado only if at least one row's fec_vto_orig is strictly before the
	 * penultimate due date for today and the zone. The amount is then Importes.calcImpSellado for
	 * today with 221; otherwise it is 0. vtoPenPeriodo is queried even for an empty list, so its
	 * failure still propagates.
	 */
	public float verificarSellado(String l_trib, int zona, Vector renglones) throws Exception {
		Fecha l_ult_vto = vtoPenPeriodo(l_trib, new Fecha().setHoy0hs(), zona);
		float imp_sellado = 0;
		boolean encontro = false;
		Fecha fec_vto_orig;
		HashMap hm_renglon; 
		for (int i = 0; i < renglones.size(); i++) {
			hm_renglon = (HashMap) renglones.elementAt(i);
			fec_vto_orig = (Fecha) hm_renglon.get("fec_vto_orig");
			if (fec_vto_orig.getFechaTS() < l_ult_vto.getFechaTS()) {
				encontro = true;
			}
		}
		if (encontro) {
			Fecha f = new Fecha().setHoy0hs();
			imp_sellado = Importes.calcImpSellado(f, 221);
		}
		return imp_sellado;
	}

	/**
	 * Lists the zone's Fvto1T dates on or before f, newest first, comparing the integers from
	 * toIntRelativity, and returns the second row read back with the aaaammdd pattern. Example:
	 * stored dates D1 < D2 < D3, all on or before f, come back as D3, D2, D1, and D2 is returned.
	 * Only TGI is accepted.
	 */
	public Fecha vtoPenPeriodo(String l_trib, Fecha f, int zona) throws Exception {
		String SQL = "";

		if (l_trib.equals("TGI")) {
			SQL = "select Fvto1T from vtostasa where Fvto1T<=" + f.toIntRelativity() + " and ZonaT=" + zona + " order by Fvto1T desc";
		} else
			throw new Exception("Tributo no válido: " + l_trib);

		DBConnectionManager t = null;
		Connection connTasa = null;
		Statement stmTasa = null;
		ResultSet rsTasa = null;

		try {
			t = DBConnectionManager.getInstance();
			connTasa = t.getConnection(TASA_CONNECTION);
			stmTasa = connTasa.createStatement();
		} catch (SQLException e) {
			Libera.liberabase(t, connTasa, stmTasa, rsTasa, "Excepcion SQL al cerrar - fvtoPenPeriodo");
			throw new Exception("Excepción SQL antes de instrucción - fvtoPenPeriodo");
		}

		try {
			rsTasa = stmTasa.executeQuery(SQL);
			// Devuelve el penúltimo vencimiento
			if (!rsTasa.next() || !rsTasa.next()) throw new Exception("No se puede determinar el penúltimo vencimiento");
			// The Fecha is built before the finally runs, so the connection is released only after
			// the value has been read.
			return new Fecha(rsTasa.getInt("Fvto1T"), "aaaammdd");
		} catch (SQLException e) {
			throw new Exception("Excepción SQL - fvtoPenPeriodo");
		} finally {
			Libera.liberabase(t, connTasa, stmTasa, rsTasa, "Excepcion SQL al cerrar - fvtoPenPeriodo");
		}
	}

	/**
	 * 
	 * Se consulta a la base si existe un porcentaje de descuento habilitado
	 * 
	 * @param tributo
	 * @param opcion
	 * @return
	 * @throws Exception
	 */
	public static double getPorcentajeDeDescuento(String tributo, String opcion) throws Exception {
		// Reads porc_dscto for the tribute and option whose validity range covers today; a null
		// fecha_hasta means the range has no end. No match returns 0, which reconfeccionGral takes
		// to mean no discount. If several rows match, only the first one read is used.
		double porcentajeDescuento = 0;

		DBConnectionManager c = null;
		Connection conn = null;
		PreparedStatement stm = null;
		ResultSet rs = null;

		try {
			c = DBConnectionManager.getInstance();
			conn = c.getConnection(CTRLPAGO_CONNECTION);
		} catch (Exception e) {
			Libera.liberabase(c, conn, stm, rs, "Excepcion SQL al pedir conexion");
			throw new Exception("No se pudo obtener la conexion a ctrlpago");
		}

		try {
			// recuperamos la fecha actual
			Date FECHA_ACTUAL = new Date(new java.util.Date().getTime());

			String SQL = "SELECT porc_dscto FROM dtos_aplicar WHERE tributo = ?" + " AND nom_opcion = ? " + "AND"
					+ " (fecha_desde <= ? AND ((fecha_hasta >= ?) OR (fecha_hasta is null)))";

			stm = conn.prepareStatement(SQL);
			stm.setString(1, tributo);
			stm.setString(2, opcion);
			stm.setDate(3, FECHA_ACTUAL);
			stm.setDate(4, FECHA_ACTUAL);

			rs = stm.executeQuery();

			if ((rs != null) && rs.next()) {
				porcentajeDescuento = rs.getDouble("porc_dscto");
			}
		} catch (SQLException e) {
			throw new Exception("Error al querer obtener el porcentaje de descuento: " + e);
		} finally {
			Libera.liberabase(c, conn, stm, rs, "Excepcion SQL al cerrar - fvtoPenPeriodo");
		}

		return porcentajeDescuento;
	}

	/**
	 * The discount lookup always uses the fixed tribute TGI with origen as the option, whatever
	 * l_trib is. The chosen overload still receives l_trib. A nonzero percentage selects the
	 * overload that discounts recargo and may take the due date from vencimientoDescuento. dRec is
	 * filled in place and returned.
	 */
	public DatosReconfeccion reconfeccionGral(String l_trib, DatosCuenta dCuenta,DatosReconfeccion dRec, String idSession, String origen) throws  Exception {
		
		final String TRIBUTO = "TGI";
		//se consulta la BD para ver si existe un porcentaje para el descuento.
		double porcentajeDescuento = Reconfeccion.getPorcentajeDeDescuento(TRIBUTO,origen);
		
		if(porcentajeDescuento != 0){
			reconfeccionRecibo(l_trib, dCuenta, dRec, porcentajeDescuento,idSession, origen);
		}else{
			reconfeccionRecibo(l_trib, dCuenta, dRec);
		}
		return dRec;				
	}
	
	/**
	 * 
	 * Obtiene los recargos a aplicar de los renglones de deuda. Se agregan los
	 * recargos, importes y se determina el importe de sellado, agrupando los
	 * renglones por vencimiento.
	 * 
	 * @param l_trib
	 * @param dCuenta
	 * @param dRec
	 * @return dRec = DatosReconfeccion
	 * @throws Exception
	 */
	public DatosReconfeccion reconfeccionRecibo(String l_trib, DatosCuenta dCuenta, DatosReconfeccion dRec) throws Exception {
		// Fills dRec.grupo with one entry per distinct new due date. Each entry is a Vector: index
		// 0 holds the rows sharing that date, 1 the sellado Float, 2 the Float total of those
		// rows' importe plus recargo plus sellado, and 3 the due date. addRecibo reads these
		// indexes, so their order must be kept. Rows in renglones_sin_agrupar get nueva_fecha_vto
		// in place.
		HashMap hm = null;

		// Obtenemos la zona de la cuenta
		int zona = ((Integer) dCuenta.get("zona")).intValue();

		/* 1- calculamos la nueva fecha de vencimiento */
		for (int i = 0; i < dRec.renglones_sin_agrupar.size(); i++) {
			hm = (HashMap) dRec.renglones_sin_agrupar.get(i);
			Fecha aux_f = (Fecha) hm.get("fec_vto_orig");
			// A fresh "today" is created for each row because calcularVencimiento can return the
			// issue-date object itself after calling setUltDia on it; sharing one instance would
			// let rows share that Fecha.
			Fecha hoy = new Fecha().setHoy0hs();
			hm.put("nueva_fecha_vto", calcularVencimiento(aux_f, hoy));
			aux_f = (Fecha) hm.get("nueva_fecha_vto");
			dRec.renglones_sin_agrupar.set(i, hm);
		}

		/* 1.1- ordenamos por fecha de vencimiento (Ascendente) */
		Vector v_aux = new Vector();
		// Insertion sort by the integer of nueva_fecha_vto. Each row goes before the first entry
		// whose date is greater or equal, or at the end if there is none. Equal dates end up in
		// reverse input order. Example: dates 5a, 3, 5b give [5a], then [3, 5a], then [3, 5b, 5a].
		v_aux.add(0, dRec.renglones_sin_agrupar.get(0));

		for (int i = 1; i < dRec.renglones_sin_agrupar.size(); i++) {
			hm = (HashMap) dRec.renglones_sin_agrupar.get(i);
			for (int j = 0; j < v_aux.size(); j++) {
				HashMap hm2 = (HashMap) v_aux.get(j);
				Fecha f2 = (Fecha) hm2.get("nueva_fecha_vto");
				Fecha f1 = (Fecha) hm.get("nueva_fecha_vto");
				if (f2.toIntRelativity() >= f1.toIntRelativity()) {
					v_aux.add(j, hm);
					break;
				} else {
					// The last entry was checked and none was at or above the row, so the row is
					// appended. j is set to the new index so the loop increment moves past the
					// end, since the add made v_aux one longer.
					if (j == v_aux.size() - 1) {
						j = j + 1;
						v_aux.add(j, hm);
					}
				}
			}
		}

		/*
		 * 2- agrupamos los renglones por vencimiento. Devuelve un grupo por
		 * vencimiento
		 */
		Fecha f_aux = (Fecha) ((HashMap) v_aux.get(0)).get("nueva_fecha_vto");
		// One pass over the sorted rows. f_aux is the open group's date, v_aux2 its rows and
		// total_a_pagar its running sum. A row with the same date joins the group; a different
		// date closes the open group into dRec.grupo and starts a new one with that row. The last
		// row also closes whatever group is open, so each row lands in exactly one group. Example:
		// dates [3, 3, 5] give groups {3: two rows} and {5: one row}.
		Vector v_aux2 = new Vector();
		BigDecimal total_a_pagar = new BigDecimal("0");
		BigDecimal imp_sellado_b;
		BigDecimal f1 = new BigDecimal("0");
		BigDecimal f2 = new BigDecimal("0");
		for (int i = 0; i < v_aux.size(); i++) {
			hm = (HashMap) v_aux.get(i);
			Fecha f_aux2 = (Fecha) hm.get("nueva_fecha_vto");
			if (f_aux.toIntRelativity() == f_aux2.toIntRelativity()) {
				v_aux2.add(hm);
				// Each Float goes through toString into BigDecimal, so the sum uses the float's
				// shortest decimal text rather than its full binary value.
				f1 = new BigDecimal(((Float) hm.get("importe")).toString());
				f2 = new BigDecimal(((Float) hm.get("recargo")).toString());
				total_a_pagar = total_a_pagar.add(f1).add(f2);
				if (i == v_aux.size() - 1) {
					/*
					 * 3- guardamos la info agrupada en el Vector v_grupo_aux
					 * (vector auxiliar)
					 */

					Vector v_grupo_aux = new Vector();
					v_grupo_aux.add(0, v_aux2);
					Float imp_sellado;
					// CEI groups carry no sellado. For other tributes, verificarSellado decides
					// from the group's original due dates.
					if (!l_trib.equals("CEI")) imp_sellado = new Float(verificarSellado(l_trib, zona, v_aux2));
					else
						imp_sellado = new Float("0");
					imp_sellado_b = new BigDecimal(imp_sellado.toString());
					v_grupo_aux.add(1, imp_sellado);
					total_a_pagar = total_a_pagar.add(imp_sellado_b);
					// The exact BigDecimal total is narrowed back to Float for storage at index 2.
					v_grupo_aux.add(2, new Float(total_a_pagar.toString()));
					v_grupo_aux.add(3, f_aux);
					dRec.grupo.add(v_grupo_aux);
					total_a_pagar = new BigDecimal("0");
				}
			} else {
				// Fec. Vta es distinta
				Vector v_grupo_aux = new Vector();
				v_grupo_aux.add(0, v_aux2);
				Float imp_sellado;

				if (!l_trib.equals("CEI")) {
					imp_sellado = new Float(verificarSellado(l_trib, zona, v_aux2));
				} else {
					imp_sellado = new Float("0");
				}

				imp_sellado_b = new BigDecimal(imp_sellado.toString());
				v_grupo_aux.add(1, imp_sellado);
				total_a_pagar = total_a_pagar.add(imp_sellado_b);
				v_grupo_aux.add(2, new Float(total_a_pagar.toString()));
				v_grupo_aux.add(3, f_aux);
				f_aux = f_aux2;
				total_a_pagar = new BigDecimal("0");
				dRec.grupo.add(v_grupo_aux);
				// The current row starts the next group, and its amounts begin the new running
				// total after the reset above.
				v_aux2 = new Vector();
				v_aux2.add(hm);
				f1 = new BigDecimal(((Float) hm.get("importe")).toString());
				f2 = new BigDecimal(((Float) hm.get("recargo")).toString());
				total_a_pagar = total_a_pagar.add(f1).add(f2);

				// A differing row that is also the last forms a one-row group, which is closed now
				// because no later iteration will close it.
				if (i == v_aux.size() - 1) {
					v_grupo_aux = new Vector();
					v_grupo_aux.add(0, v_aux2);
					if (!l_trib.equals("CEI")) imp_sellado = new Float(verificarSellado(l_trib, zona, v_aux2));
					else
						imp_sellado = new Float("0");
					imp_sellado_b = new BigDecimal(imp_sellado.toString());
					v_grupo_aux.add(1, imp_sellado);
					total_a_pagar = total_a_pagar.add(imp_sellado_b);
					v_grupo_aux.add(2, new Float(total_a_pagar.toString()));
					v_grupo_aux.add(3, f_aux);
					dRec.grupo.add(v_grupo_aux);
					total_a_pagar = new BigDecimal("0");
				}
			}
		}
		return dRec;
	}
	
	
	/**
	 * 
	 * Obtiene los recargos a aplicar de los renglones de deuda. Se agregan los
	 * recargos, importes y se determina el importe de sellado, agrupando los
	 * renglones por vencimiento.
	 * Le aplica un porcentaje de descuento.
	 * 
	 * @param l_trib
	 * @param dCuenta
	 * @param dRec
	 * @param porcentajeDescuento
	 * @param idSession
	 * @param origen
	 * @return dRec = DatosReconfeccion
	 * @throws Exception
	 */
	public DatosReconfeccion reconfeccionRecibo(String l_trib, DatosCuenta dCuenta, DatosReconfeccion dRec,double porcentajeDescuento, String idSession, String origen) throws Exception {

		// Uses the same sort and grouping as the plain overload, with two changes. Each row's new
		// due date is the date from vencimientoDescuento when that call returns one. Each row's
		// recargo is recomputed from recargoOriginal, reduced by porcentajeDescuento times itself
		// and rounded half-up to two decimals, and the row is tagged with descuento. These puts
		// change the shared row maps that addRecibo later reads.
		HashMap hm = null;

		// Obtenemos la zona de la cuenta
		int zona = ((Integer) dCuenta.get("zona")).intValue();

		/* 1- calculamos la nueva fecha de vencimiento */
		//consulta al cobol si hay un vencimiento con descuento.		
		for (int i = 0; i < dRec.renglones_sin_agrupar.size(); i++) {
			hm = (HashMap) dRec.renglones_sin_agrupar.get(i);
			Fecha aux_f = (Fecha) hm.get("fec_vto_orig");
			Fecha hoy = new Fecha().setHoy0hs();
			// The COBOL query runs inside the loop, once per row, with the same session and
			// origin. A null result falls back to the recargo-based date from calcularVencimiento.
			Fecha fechaDescuento = vencimientoDescuento(idSession, origen);
			/**Sin vencimiento con descuento se usa el vencimiento con recargo*/
			if(fechaDescuento != null){				
				hm.put("nueva_fecha_vto", fechaDescuento);				
			}else{								
				hm.put("nueva_fecha_vto", calcularVencimiento(aux_f, hoy));	
			}
			
			aux_f = (Fecha) hm.get("nueva_fecha_vto");
			dRec.renglones_sin_agrupar.set(i, hm);
		}
		
		if(hm.get("nueva_fecha_vto") == OCHO_CEROS){	
			
			Fecha aux_f = null;
			Fecha hoy   = null;
			hm = null;
			HashMap hm2 = null;

			for (int i = 0; i < dRec.renglones_sin_agrupar.size(); i++) {
				hm = (HashMap) dRec.renglones_sin_agrupar.get(i);
				aux_f = (Fecha) hm.get("fec_vto_orig");
				hoy   = new Fecha().setHoy0hs();
				
				hm.put("nueva_fecha_vto", calcularVencimiento(aux_f, hoy));	
			
				aux_f = (Fecha) hm.get("nueva_fecha_vto");
				dRec.renglones_sin_agrupar.set(i, hm);
				
			}
			
		}

		/* 1.1- ordenamos por fecha de vencimiento (Ascendente) */
		Vector v_aux = new Vector();
		// This is the same insertion sort as the plain overload. When every row received the same
		// discount date, all comparisons tie, so the rows simply end up in reverse order.
		v_aux.add(0, dRec.renglones_sin_agrupar.get(0));

		for (int i = 1; i < dRec.renglones_sin_agrupar.size(); i++) {
			hm = (HashMap) dRec.renglones_sin_agrupar.get(i);
			for (int j = 0; j < v_aux.size(); j++) {
				HashMap hm2 = (HashMap) v_aux.get(j);
				Fecha f2 = (Fecha) hm2.get("nueva_fecha_vto");
				Fecha f1 = (Fecha) hm.get("nueva_fecha_vto");
				if (f2.toIntRelativity() >= f1.toIntRelativity()) {
					v_aux.add(j, hm);
					break;
				} else {
					if (j == v_aux.size() - 1) {
						j = j + 1;
						v_aux.add(j, hm);
					}
				}
			}
		}

		/*
		 * 2- agrupamos los renglones por vencimiento. Devuelve un grupo por
		 * vencimiento
		 */
		Fecha f_aux = (Fecha) ((HashMap) v_aux.get(0)).get("nueva_fecha_vto");
		// When all rows share one discount date, this pass yields a single group holding every
		// row.
		Vector v_aux2 = new Vector();
		BigDecimal total_a_pagar = new BigDecimal("0");
		BigDecimal imp_sellado_b;
		BigDecimal f1 = new BigDecimal("0");
		BigDecimal f2 = new BigDecimal("0");
		for (int i = 0; i < v_aux.size(); i++) {
			hm = (HashMap) v_aux.get(i);
			Fecha f_aux2 = (Fecha) hm.get("nueva_fecha_vto");
			if (f_aux.toIntRelativity() == f_aux2.toIntRelativity()) {
				v_aux2.add(hm);
				f1 = new BigDecimal(((Float) hm.get("importe")).toString());
				
				/**Tomamos el recargo original*/
				f2 = new BigDecimal(((Float) hm.get("recargoOriginal")).toString());
				/**Se calcula el monto del descuento sobre el recargo.*/				
				BigDecimal f3 = f2.multiply(new BigDecimal(porcentajeDescuento));
				/**Se aplica el descuento*/
				f2 = f2.subtract(f3);				
				// The percentage is used as a multiplier exactly as stored. Example: with 0.5 and
				// a recargoOriginal of 10.25, 10.25 − 5.125 = 5.125, which rounds half-up to 5.13.
				// new BigDecimal(double) carries the double's exact binary value, and this
				// rounding absorbs the tail.
				f2 = f2.setScale(2, BigDecimal.ROUND_HALF_UP);
				// Only recargo is discounted; importe is added unchanged. addRecibo later sums
				// importe and this stored recargo for each detail line.
				hm.put("recargo",new Float(f2.floatValue()));				
				hm.put("descuento",new Double(porcentajeDescuento));
				
				// The group total uses the discounted recargo, so index 2 of the group already
				// reflects the discount.
				total_a_pagar = total_a_pagar.add(f1).add(f2);
				if (i == v_aux.size() - 1) {
					/*
					 * 3- guardamos la info agrupada en el Vector v_grupo_aux
					 * (vector auxiliar)
					 */

					Vector v_grupo_aux = new Vector();
					v_grupo_aux.add(0, v_aux2);
					Float imp_sellado;
					if (!l_trib.equals("CEI")) imp_sellado = new Float(verificarSellado(l_trib, zona, v_aux2));
					else
						imp_sellado = new Float("0");
					imp_sellado_b = new BigDecimal(imp_sellado.toString());
					v_grupo_aux.add(1, imp_sellado);
					total_a_pagar = total_a_pagar.add(imp_sellado_b);
					v_grupo_aux.add(2, new Float(total_a_pagar.toString()));
					v_grupo_aux.add(3, f_aux);
					dRec.grupo.add(v_grupo_aux);
					total_a_pagar = new BigDecimal("0");
				}
			} else {
				// Fec. Vta es distinta
				Vector v_grupo_aux = new Vector();
				v_grupo_aux.add(0, v_aux2);
				Float imp_sellado;

				if (!l_trib.equals("CEI")) {
					imp_sellado = new Float(verificarSellado(l_trib, zona, v_aux2));
				} else {
					imp_sellado = new Float("0");
				}

				imp_sellado_b = new BigDecimal(imp_sellado.toString());
				v_grupo_aux.add(1, imp_sellado);
				total_a_pagar = total_a_pagar.add(imp_sellado_b);
				v_grupo_aux.add(2, new Float(total_a_pagar.toString()));
				v_grupo_aux.add(3, f_aux);
				f_aux = f_aux2;
				total_a_pagar = new BigDecimal("0");
				dRec.grupo.add(v_grupo_aux);
				v_aux2 = new Vector();
				v_aux2.add(hm);
				f1 = new BigDecimal(((Float) hm.get("importe")).toString());
				
				/**Tomamos el recargo original*/
				f2 = new BigDecimal(((Float) hm.get("recargoOriginal")).toString());
				/**Se calcula el monto del descuento sobre el recargo.*/			
				BigDecimal f3 = f2.multiply(new BigDecimal(porcentajeDescuento));
				
				/**Se aplica el descuento*/
				f2 = f2.subtract(f3);
				// Same rounding as in the same-date branch, applied to the row that opens the new
				// group.
				f2 = f2.setScale(2, BigDecimal.ROUND_HALF_UP);
				hm.put("recargo",new Float(f2.floatValue()));	
				hm.put("descuento",new Double(porcentajeDescuento));
				
				total_a_pagar = total_a_pagar.add(f1).add(f2);

				if (i == v_aux.size() - 1) {
					v_grupo_aux = new Vector();
					v_grupo_aux.add(0, v_aux2);
					if (!l_trib.equals("CEI")) imp_sellado = new Float(verificarSellado(l_trib, zona, v_aux2));
					else
						imp_sellado = new Float("0");
					imp_sellado_b = new BigDecimal(imp_sellado.toString());
					v_grupo_aux.add(1, imp_sellado);
					total_a_pagar = total_a_pagar.add(imp_sellado_b);
					v_grupo_aux.add(2, new Float(total_a_pagar.toString()));
					v_grupo_aux.add(3, f_aux);
					dRec.grupo.add(v_grupo_aux);
					total_a_pagar = new BigDecimal("0");
				}
			}
		}
		return dRec;
	}

	/**
	 * Retorna la nueva fecha de vencimiento con descuento, consultando al
	 * sistema cobol. Devuelve null si no hay vencimiento con
	 * descuento para retornar.
	 * 
	 * @param idSession
	 * @param origen
	 * @return
	 * @throws Exception
	 */
	public static Fecha vencimientoDescuento(String idSession, String origen) throws Exception {

		// Only the first eight characters of the session id are used, both in the program argument
		// and in the result file name. An id shorter than eight characters makes substring throw
		// StringIndexOutOfBoundsException.
		String idSessionCorta = idSession.substring(0, 8);
		Fecha fecha = null;
		
		/*
		 * Paso 1: Se le pasa a la llamada la fecha actual seguida de la sesión
		 */ 
		SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd");
		String fecha_actual = formater.format(new java.util.Date());
		// The argument is today as yyyyMMdd followed by the short session id, 16 characters in
		// all.
		fecha_actual = fecha_actual + idSessionCorta;
		String[] fecha_actual_s = { fecha_actual };

		/* Paso 1.1: Ejecuta aplicativo cobol para obtener la fecha de vencimiento
		 * con descuento.
		 */
		String comandoCobol = "/usr/bin/runcobol suma-dias-web -k -a";

		// ConsultaCobol returns the program's output tables keyed by file name. An empty map is
		// treated as a failed run.
		HashMap archivos = ConsultaCobol.consultar(comandoCobol, fecha_actual_s, origen, idSessionCorta);
		if (archivos.isEmpty()) {
			throw new Exception("Hubo un problema al calcular el vencimiento.");
		}

		String campo;

		File2Table tabla = (File2Table) archivos.get("fecha_web." + idSessionCorta);
		// The date is read from the table in file fecha_web.<short id>, row 0, field
		// l-fecha-vto-nueva.
		campo = tabla.getVal(0, "l-fecha-vto-nueva");

		// Si el campo existe, no está vacío y no es 00000000 crea un OBJETO Fecha.
		if (!(campo == null || campo.trim().equals(VACIO) || campo.equals(OCHO_CEROS))) {
			try {
				// The field is parsed with the same yyyyMMdd formatter used to build the argument.
				fecha = new Fecha(formater.parse(campo));
			} catch (ParseException e) {
				throw new Exception("Error al obtener el vencimiento con descuento: " + e);
			}
		}
		return fecha;
	}

	/**
	 * Writes one receipt for group nroGrupo of dr.grupo: a recibo header with a new number, the
	 * group's due date (index 3) and total (index 2). It then adds detail rows starting at row
	 * inicio, at most cant of them, and a sellado detail line when primero is true and the sellado
	 * is nonzero. It returns nro_recibo, vencimiento, imp_sellado, total_a_pagar and the inserted
	 * rows for printing, and creates a Tramite from tributo followed by the number.
	 */
	public HashMap addRecibo(DatosReconfeccion dr, int nroGrupo, int inicio, int cant, boolean primero, String usr_act, String tributo, String sessionId)
			throws Exception {
		String SQL = "";
		int cantRenglones;
		// primero se agrega el registro principal
		HashMap ret = new HashMap();

		DBConnectionManager c = null;
		Connection conn = null;
		Statement stm = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;

		try {
			c = DBConnectionManager.getInstance();
			conn = c.getConnection(GRALWEB_CONNECTION);
			stm = conn.createStatement();
		} catch (SQLException e) {
			Libera.liberabase(c, conn, stm, rs, "Excepcion SQL al cerrar - faddRecibo");
			throw new Exception("Excepción SQL antes de instrucción - faddRecibo");
		}

		try {
			// The number comes from the COBOL generator before any insert. A non-numeric result
			// makes the BigDecimal constructor throw NumberFormatException, which is not caught
			// here.
			String nr = this.NuevoNroRec(sessionId);
			BigDecimal nro_rec = new BigDecimal(nr);
			BigDecimal cuenta = new BigDecimal(dr.cuenta);
			Vector grupo_act = (Vector) dr.grupo.get(nroGrupo);
			Float imp_rec = (Float) grupo_act.get(2);
			Fecha fecha_vto = (Fecha) grupo_act.get(3);
			Fecha fecha_rec = new Fecha().setNow();
			// Dates are stored as integers from toIntRelativity and the time from
			// toHoraRelativity; only the user is bound as a parameter.
			SQL = "insert into recibo (NroReciboR, CtaRec, FvtoRec, ImpRec, FechaRec, HoraRec, UsuarioRec) values  (" + nro_rec + ", " + cuenta + ", "
					+ fecha_vto.toIntRelativity() + ", " + imp_rec + ", " + fecha_rec.toIntRelativity() + ", " + fecha_rec.toHoraRelativity() + ", ?)";

			pstm = conn.prepareStatement(SQL);
			pstm.setString(1, usr_act);
			pstm.execute();

			// armamos el HashMap para que se imprima el recibo
			NumberFormat form = new DecimalFormat("000000000");
			// The number is zero-padded to nine digits for printing; for example, 12345 becomes
			// 000012345.
			ret.put("nro_recibo", "" + form.format(nro_rec.longValue()));
			ret.put("vencimiento", fecha_vto);
			SQL = "";
			Vector v_aux = new Vector();
			HashMap hm;
			float imp_det = 0;
			cantRenglones = ((Vector) grupo_act.get(0)).size();
			// insertamos los renglones de detalle
			for (int i = 0; i < cant && (i + inicio) < cantRenglones; i++) {
				Vector v_aux2 = (Vector) grupo_act.get(0);
				hm = (HashMap) v_aux2.get(i + inicio);
				// Each detail amount is importe plus recargo as a float sum, so in the discount
				// path it already includes the discounted recargo.
				imp_det = ((Float) hm.get("importe")).floatValue() + ((Float) hm.get("recargo")).floatValue();
				SQL = "insert into detallerec (NroReciboD, AODet, PerDet, SisDet, AjusteDet, FpgoDet, ImpDet) values (" + nro_rec + ", "
						+ hm.get("anio") + " ," + hm.get("periodo") + ", " + hm.get("sistema") + ", " + hm.get("ajuste") + ", 0, " + imp_det + ")";
				stm.execute(SQL);
				v_aux.add(hm);
			}
			// insertamos el sellado si es necesario
			Float imp_sellado = (Float) grupo_act.get(1);
			// The sellado line is inserted only when primero is true and the amount is nonzero.
			// Its year field comes from fecha_rec.getAnio(), and the other columns are fixed.
			if (primero && imp_sellado.floatValue() != 0) {
				SQL = "insert into detallerec (NroReciboD, AODet, PerDet, SisDet, AjusteDet, FpgoDet, ImpDet) values (" + nro_rec + ", "
						+ fecha_rec.getAnio() + " ," + 0 + " ," + 21 + " , " + 221 + ", 0, " + imp_sellado + ")";
				stm.execute(SQL);
			}

			ret.put("imp_sellado", imp_sellado);
			ret.put("total_a_pagar", imp_rec);
			ret.put("renglones", v_aux);
			// Generamos el tramite
			new Tramite(new Short("2"), tributo + nr, null, null, null, null, null);
		} catch (SQLException e) {
			throw new Exception("Excepción SQL - faddRecibo =" + e + " SQL=" + SQL);
		} finally {
			// pstm is closed separately because Libera.liberabase receives stm, not pstm. Failures
			// while closing it are ignored so that the connection is still released.
			if (pstm != null) {
				try {
					pstm.close();
				} catch (SQLException e) {
				}
			}
			Libera.liberabase(c, conn, stm, rs, "Excepción SQL al cerrar - faddRecibo");
		}
		return ret;
	}

	/**
	 * Returns FechaTra from the first row of maxfec as a Fecha with the aaaammdd pattern. An empty
	 * table makes getInt throw SQLException, which is reported as the generic Exception.
	 */
	public static Fecha obtenerMaxFecha() throws Exception {

		DBConnectionManager c = null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;

		try {
			c = DBConnectionManager.getInstance();
			conn = c.getConnection(GRALWEB_CONNECTION);
			stm = conn.createStatement();
		} catch (Exception e) {
			Libera.liberabase(c, conn, stm, rs, "Excepcion SQL al crear conexion - obtenerMaxFecha");
			throw new Exception("Excepción antes de la consulta - obtenerMaxFecha");
		}

		try {
			rs = stm.executeQuery("select FechaTra from maxfec");
			rs.next();
			return new Fecha(rs.getInt("FechaTra"), "aaaammdd");

		} catch (SQLException e) {
			throw new Exception("Excepción SQL");
		} finally {
			Libera.liberabase(c, conn, stm, rs, "Excepcion SQL al cerrar");
		}
	}

	/**
	 * Returns tipo_deuda for the tribute and sistema from the first matching row. The tribute is
	 * bound and sistema is concatenated. With no row, reading the column throws SQLException,
	 * which is rethrown with its text.
	 */
	public static String tipoDeuda(String tributo, int sistema) throws Exception {

		DBConnectionManager c = null;
		Connection conn = null;
		PreparedStatement stm = null;
		ResultSet rs = null;

		try {
			c = DBConnectionManager.getInstance();
			conn = c.getConnection(CTRLPAGO_CONNECTION);
			stm = conn.prepareStatement("select tipo_deuda from tipos_deuda where tributo=? and sistema=" + sistema);
			stm.setString(1, tributo);
		} catch (Exception e) {
			Libera.liberabase(c, conn, stm, rs, "Excepcion SQL al crear conexion - tipoDeuda");
			throw new Exception("Excepción antes de la consulta - tipoDeuda: " + e);
		}

		try {
			rs = stm.executeQuery();
			rs.next();
			return (String) rs.getObject("tipo_deuda");

		} catch (SQLException e) {
			throw new Exception("Excepción SQL=" + e);
		} finally {
			Libera.liberabase(c, conn, stm, rs, "Excepcion SQL al cerrar");
		}
	}

	/* Obtiene un nuevo nro de recibo */
	private String NuevoNroRec(String sessionId) throws Exception {
		// Runs the COBOL receipt-number program through NexoClient with the short session id, then
		// reads the first file name the client reports. If no name is listed, nextElement throws
		// NoSuchElementException. The file is opened under NexoClient.PATH.
		String sesCorta = sessionId.substring(0, 8);
		String[] args = { sesCorta };
		String nro_rec = "";
		byte[] b = new byte[50];

		// Ejecuta aplicativo cobol que genera el nro de recibo
		NexoClient cli = new NexoClient("/usr/bin/runcobol nuevo_nro_rec -k -a", args, "reconfec", sesCorta);

		Enumeration list = cli.getFileName();
		String name = (String) list.nextElement();

		FileInputStream datas;

		try {
			datas = new FileInputStream(NexoClient.PATH + name);
		} catch (FileNotFoundException e) {
			throw new Exception("No se encontro el archivo");
		}

		try {
			// A single read into a 50-byte buffer, so at most 50 bytes are taken. The buffer's
			// unused bytes remain zero, and trim removes those NUL characters along with spaces
			// and line ends. Decoding uses the platform default charset.
			datas.read(b);
			nro_rec = new String(b).trim();
			datas.close();
		} catch (IOException e) {
			throw new Exception("No se pudo leer el archivo! " + e.toString());
		}
		return nro_rec;
	}

	/**
	 * Obtiene el horario del procurador
	 */
	public static String obtenerHorariosProc(int nro_proc) throws Exception {

		DBConnectionManager t = null;
		Connection connTasa = null;
		Statement stmTasa = null;
		ResultSet rsTasa = null;

		// The procurator number is concatenated into the query text for the tasa horproc table.
		String SQL = "select HorProcu from horproc where NroProcu=" + nro_proc;

		try {
			t = DBConnectionManager.getInstance();
			connTasa = t.getConnection(TASA_CONNECTION);
			stmTasa = connTasa.createStatement();
		} catch (SQLException e) {
			Libera.liberabase(t, connTasa, stmTasa, rsTasa, "Excepcion SQL al cerrar - obtenerHorariosProc");
			throw new Exception("Excepción SQL antes de instrucción - obtenerHorariosProc");
		}

		try {
			rsTasa = stmTasa.executeQuery(SQL);
			String ret;

			// A missing procurator yields a single space rather than null or an exception, so
			// callers can print the result directly.
			if (!rsTasa.next()) {
				ret = " ";
			} else {
				ret = (String) rsTasa.getObject("HorProcu");
			}

			return ret;
		} catch (SQLException e) {
			throw new Exception("Excepción SQL - obtenerHorariosProc");
		} finally {
			Libera.liberabase(t, connTasa, stmTasa, rsTasa, "Excepcion SQL al cerrar - obtenerHorariosProc");
		}
	}

	/**
	 * Devuelve una descripción de un tributo a partir del código (TGI, FER,
	 * etc.)
	 * 
	 * @param tributo
	 * @return
	 * @throws Exception
	 */
	public static String descTributo(String tributo) throws Exception {
		// Returns dsc_tributo for the tribute code from ctrlpago, or the empty string when no row
		// matches; only the first row is read.
		String SQL = "select dsc_tributo from tributos where tributo=?";
		String ret = "";

		DBConnectionManager c = null;
		Connection conn = null;
		PreparedStatement stm = null;
		ResultSet rs = null;

		try {
			c = DBConnectionManager.getInstance();
			conn = c.getConnection(CTRLPAGO_CONNECTION);
			stm = conn.prepareStatement(SQL);
			stm.setString(1, tributo);
		} catch (SQLException e) {
			Libera.liberabase(c, conn, stm, rs, "Excepcion SQL al cerrar - fdescTributo");
			throw new Exception("Excepción SQL antes de instrucción - fdescTributo");
		}

		try {
			rs = stm.executeQuery();
			if (rs.next()) {
				ret = rs.getString("dsc_tributo");
			}
		} catch (SQLException e) {
			throw new Exception("Excepción SQL - fdescTributo");
		} finally {
			Libera.liberabase(c, conn, stm, rs, "Excepcion SQL al cerrar - fdescTributo");
		}
		return ret;
	}

	/**
	 * Devuelve una descripción de un sistema (periodo) a partir del código (TGI,
	 * FER, etc.)
	 * 
	 * @param tributo
	 * @param sist
	 * @return java.lang.String
	 * @throws Exception
	 */
	public static String nomSistema(String tributo, int sist) throws Exception {
		// Same pattern as descTributo for sist_tributos: the tribute is bound and sist is
		// concatenated. The empty string is returned when there is no match.
		String SQL = "select nom_sistema from sist_tributos where tributo=? and sistema=" + sist;
		String ret = "";

		DBConnectionManager c = null;
		Connection conn = null;
		PreparedStatement stm = null;
		ResultSet rs = null;

		try {
			c = DBConnectionManager.getInstance();
			conn = c.getConnection(CTRLPAGO_CONNECTION);
			stm = conn.prepareStatement(SQL);
			stm.setString(1, tributo);
		} catch (SQLException e) {
			Libera.liberabase(c, conn, stm, rs, "Excepcion SQL al cerrar - fnomSistema");
			throw new Exception("Excepción SQL antes de instrucción - fdescTributo");
		}

		try {
			rs = stm.executeQuery();
			if (rs.next()) ret = rs.getString("nom_sistema");
		} catch (SQLException e) {
			throw new Exception("Excepción SQL - fnomSistema");
		} finally {
			Libera.liberabase(c, conn, stm, rs, "Excepcion SQL al cerrar - fnomSistema");
		}
		return ret;
	}

	/**
	 * Devuelve el código de Gestión para una cuenta
	 * 
	 * @param tributo
	 * @param cuenta
	 * @return long
	 */

	public static long obtenerCodGestion(String tributo, int cuenta) throws Exception {
		// Same query as verificaCodGestion, but it returns the code itself. A missing row raises
		// an Exception naming the account.
		String SQL = "select CodGestion from codsgestion where TribC=? and CuentaC=" + cuenta;

		DBConnectionManager c = null;
		Connection conn = null;
		PreparedStatement stm = null;
		ResultSet rs = null;

		try {
			c = DBConnectionManager.getInstance();
			conn = c.getConnection(GRALWEB_CONNECTION);
			stm = conn.prepareStatement(SQL);
			stm.setString(1, tributo);
		} catch (SQLException e) {
			Libera.liberabase(c, conn, stm, rs, "Excepcion SQL al cerrar - fobtenerCodGestion");
			throw new Exception("Excepción SQL antes de instrucción - fobtenerCodGestion");
		}

		try {
			rs = stm.executeQuery();
			Long ret;

			if (rs.next()) {
				ret = rs.getLong("CodGestion");
			} else {
				// This Exception is not an SQLException, so it passes the catch below unchanged
				// while the finally still releases the connection.
				throw new Exception("La cuenta " + cuenta + " no tiene código de gestión asignado.");
			}
			// ret holds the boxed value of getLong; it is unboxed here for the long result.
			return ret.longValue();

		} catch (SQLException e) {
			throw new Exception("Excepción SQL - fobtenerCodGestion ");
		} finally {
			Libera.liberabase(c, conn, stm, rs, "Excepción SQL al cerrar - fobtenerCodGestion");
		}
	}

}
