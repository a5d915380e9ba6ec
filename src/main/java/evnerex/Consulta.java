/*
 * Stores and reloads a small-business inquiry kept in consultas_pyme, with its long texts in
 * textos linked through textos_cons and textos_rta, and records answering or forwarding it. The
 * creating constructor fills the fields and persists them at once through save_cons. The
 * retrieving constructor reads them back through retr_cons and getTexto, which rebuilds each text
 * from numbered 255-character chunks. responder and derivar each log a row in estados_tramites in
 * their own transaction, set dsc_rta or derivado, then call update_cons, which switches save_cons
 * from inserting to updating.
 */
package evnerex;

import ar.gov.lanrodor.auditoria.UltimoNumero;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import mcr.deprecated.BDAccess;
import mcr.deprecated.Fecha;
import mcr.seguridadweb.Transaction;
import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

/**
 * Consulta de EmprePrendimiento para una PYME
 */
public class Consulta extends Tramite {
	private String dsc_consulta;

	private Short cod_soci;

	private String razon_soc;

	private String actividad;

	private String dsc_rta;

	private Fecha fecha_rta;

	private String derivado;

	private Fecha fecha_der;

	/**
	 * Selects the branch of save_cons: false inserts the inquiry and its text chunks after
	 * super.save(), true only updates the stored row. update_cons sets it to true and nothing
	 * resets it, so later saves on the same object keep updating.
	 */
	private boolean update = false;

	/**
	 * Constructor para albergar una consulta (version para crear)
	 * 
	 * @param tipo_tramite
	 * @param nombre
	 * @param apellido
	 * @param direccion
	 * @param telefono
	 * @param email
	 * @param dsc_consulta
	 * @param cod_soci
	 * @param razon_soc
	 * @param actividad
	 * @throws Exception
	 */
	public Consulta(Short tipo_tramite, String nombre, String apellido,
			String direccion, String telefono, String email,
			String dsc_consulta, Short cod_soci, String razon_soc,
			String actividad) throws Exception {
		// Every field is set before save_cons runs, because the insert reads cod_soci, razon_soc,
		// actividad and dsc_consulta; dsc_consulta must be non-null, since its length is taken
		// while chunking.
		this.tipo_tramite = tipo_tramite;
		this.id_objeto = null;
		this.nombre = nombre;
		this.apellido = apellido;
		this.direccion = direccion;
		this.telefono = telefono;
		this.email = email;

		this.dsc_consulta = dsc_consulta;
		this.cod_soci = cod_soci;
		this.razon_soc = razon_soc;
		this.actividad = actividad;
		this.dsc_rta = null;
		this.fecha_rta = null;
		this.derivado = null;
		this.fecha_der = null;

		// Ejecuta el save definitivo de la consulta
		save_cons();
	}

	/**
	 * Constructor para albergar una consulta (versión para recuperar)
	 * 
	 * @param tipo_tramite
	 * @param nro_tramite
	 * @throws Exception
	 */
	public Consulta(Short tipo_tramite, Integer nro_tramite) throws Exception {
		// Only the key is set here; every other field comes from retr_cons, which throws when no
		// consultas_pyme row matches.
		this.tipo_tramite = tipo_tramite;
		this.nro_tramite = nro_tramite;

		retr_cons();

	}

	/**
	 * Recuperar los datos de la consulta
	 * 
	 * @throws Exception
	 */
	private void retr_cons() throws Exception {
		super.retr();

		// Generación del SQL
		String SQL = "select * from consultas_pyme where tipo_tramite="
				+ tipo_tramite + " and numero=" + nro_tramite;
		DBConnectionManager DBPool = null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;

		// Obtención de los recursos de acceso a datos
		try {
			DBPool = DBConnectionManager.getInstance();
			conn = DBPool.getConnection("evnerex");
			stm = conn.createStatement();
		} catch (SQLException sqle) {
			// Whatever was obtained so far is released before rethrowing, because the finally
			// block below does not cover this step.
			Libera.liberabase(DBPool, conn, stm, rs);
			throw new Exception("Excepción SQL antes de instrucción - fRetrConsulta");
		}

		// Ejecución de instrucción SQL
		try {
			// Obtención de la información
			rs = stm.executeQuery(SQL);
			// The not-found Exception is not a SQLException, so it passes the catch unchanged,
			// while finally still releases the connection.
			if (!rs.next())
				throw new Exception("Consulta inexistente: " + nro_tramite);

			// Asignación de la información recién leída
			this.cod_soci = (Short) rs.getObject("cod_soci");
			this.razon_soc = (String) rs.getObject("razon_soc");
			this.actividad = (String) rs.getObject("actividad");

			// A Fecha is created even when the column is null; the Timestamp, null or not, is
			// handed to setFecha.
			Timestamp aux_dateT = (Timestamp) rs.getObject("fecha_rta");
			this.fecha_rta = new Fecha();
			this.fecha_rta.setFecha(aux_dateT);

			// getTexto queries through its own BDAccess while this result set stays open, and it
			// returns an empty string when no chunks are linked, so these two fields are never
			// null after retrieval.
			this.dsc_consulta = getTexto("consulta");
			this.dsc_rta = getTexto("respuesta");

			aux_dateT = (Timestamp) rs.getObject("fecha_der");
			this.fecha_der = new Fecha();
			this.fecha_der.setFecha(aux_dateT);

			this.derivado = (String) rs.getObject("derivado");
		} catch (SQLException sqle) {
			throw new Exception("Excepción SQL - fRetrConsulta " + sqle);
		} finally {
			Libera.liberabase(DBPool, conn, stm, rs);
		}
	}

	/**
	 * Recupera los textos de consulta y respuesta
	 * 
	 * @param tipo
	 * @throws Exception
	 */
	private String getTexto(String tipo) throws Exception {
		String SQL = "";
		String str = "";

		if (tipo.equals("consulta"))
			SQL = "select tc.nro_texto, t.texto from textos t, textos_cons tc where tc.tipo_tramite="
					+ tipo_tramite
					+ " and tc.numero="
					+ nro_tramite
					+ " and t.nro_texto=tc.nro_texto order by tc.nro_texto asc";

		if (tipo.equals("respuesta"))
			SQL = "select tr.nro_texto, t.texto from textos t, textos_rta tr where tr.tipo_tramite="
					+ tipo_tramite
					+ " and tr.numero="
					+ nro_tramite
					+ " and t.nro_texto=tr.nro_texto order by tr.nro_texto asc";

		BDAccess bd = new BDAccess();
		ArrayList al = bd.consultaBDAL("evnerex", SQL);
		String aux = "";

		// Entries are read from index 1 onward, so the entry at index 0 is never concatenated and
		// a list of size 0 or 1 gives an empty string. Chunks join in ascending nro_texto, so
		// stored chunks of 255, 255 and 90 characters rebuild a 600-character text.
		if (al != null && al.size() > 1) {
			HashMap hm = null;
			for (int i = 1; i < al.size(); i++) {
				hm = (HashMap) al.get(i);
				aux = (String) hm.get("texto");
				str += aux;
			}
			return str;
		}
		return str;
	}

	private void save_cons() throws Exception {
		DBConnectionManager DBPool = null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;
		Transaction tran = null;
		boolean in_transaction = false;

		// Only a first save calls the parent save, which runs before the connection below is taken
		// and outside the transaction begun here.
		if (!update)
			super.save();

		try {
			DBPool = DBConnectionManager.getInstance();
			conn = DBPool.getConnection("evnerex");

			stm = conn.createStatement();
		} catch (SQLException sqle) {
			Libera.liberabase(DBPool, conn, stm, rs);
			throw new Exception("Excepción SQL antes de instrucción - fSaveConsulta: "
					+ sqle);
		}

		try {
			String SQL = "";

			tran = new Transaction();
			// in_transaction stays true until commit succeeds, so any exception after begin, SQL
			// or not, makes finally roll back before the connection is released.
			tran.begin(conn);
			in_transaction = true;

			if (!update) {
				// Graba la información inherente a la consulta propiamente
				// dicha
				SQL = "insert into consultas_pyme (tipo_tramite, numero, cod_soci, razon_soc, actividad) values ("
						+ tipo_tramite
						+ ", "
						+ nro_tramite
						+ ", "
						+ cod_soci
						+ ", ?, ?)";
				// Only cod_soci is concatenated into the statement; razon_soc and actividad are
				// bound as parameters by ejecutar.
				ejecutar(conn, SQL, razon_soc, actividad);

				// Graba los textos correspondientes a la consulta en porciones
				// de 255 caracteres
				int ini = 0;
				int fin = 255;
				String porcion;
				int nro_texto;
				// Example: a 600-character text gives fin values of 255, 510 and then 600. That
				// writes three textos rows, each with a fresh number from UltimoNumero.generar and
				// a matching textos_cons row; an empty text writes none.
				while (ini < dsc_consulta.length()) {
					fin = ini + 255 < dsc_consulta.length() ? ini + 255
							: dsc_consulta.length();
					porcion = dsc_consulta.substring(ini, fin);

					nro_texto = UltimoNumero.generar("textos", "nro_texto", 0);
					SQL = "insert into textos (nro_texto, texto) values ("
							+ nro_texto + ", ?)";
					ejecutar(conn, SQL, porcion);
					SQL = "insert into textos_cons (tipo_tramite, numero, nro_texto) values ("
							+ tipo_tramite
							+ ", "
							+ nro_tramite
							+ ", "
							+ nro_texto + ")";
					stm.execute(SQL);

					ini = fin;
				}
			}

			else {
				// Registra la actualización de los datos de la consulta o de la
				// respuesta
				Fecha hoy = (new Fecha()).setNow();

				// A non-empty dsc_rta selects the response branch; otherwise only fecha_der and
				// derivado are written. On an object built by the creating constructor, dsc_rta is
				// null here and the derivation is written.
				if (dsc_rta != null && dsc_rta.length() > 0) {
					// Como existe la respuesta, se registra la fecha_rta, la
					// respuesta y se da por finalizada la consulta
					SQL = "update consultas_pyme set fecha_rta="
							+ hoy.toDB_YtoS() + " where tipo_tramite="
							+ tipo_tramite + " and numero=" + nro_tramite;
					stm.execute(SQL);

					// Grabar la respuesta en porciones de 255 caracteres
					int ini = 0;
					int fin = 255;
					String porcion;
					int nro_texto;
					// Same 255-character chunking as the inquiry text, but linked through
					// textos_rta so that getTexto("respuesta") reads these chunks back.
					while (ini < dsc_rta.length()) {
						fin = ini + 255 < dsc_rta.length() ? ini + 255
								: dsc_rta.length();
						porcion = dsc_rta.substring(ini, fin);

						nro_texto = UltimoNumero.generar("textos",
								"nro_texto", 0);
						SQL = "insert into textos (nro_texto, texto) values ("
								+ nro_texto + ", ?)";
						ejecutar(conn, SQL, porcion);
						SQL = "insert into textos_rta (tipo_tramite, numero, nro_texto) values ("
								+ tipo_tramite
								+ ", "
								+ nro_tramite
								+ ", "
								+ nro_texto + ")";
						stm.execute(SQL);

						ini = fin;
					}
				} else {
					// No existe la respuesta, sin embargo se puede haber
					// asignado el usuario que
					// derivó la consulta y registrado la fecha de derivación
					SQL = "update consultas_pyme set fecha_der="
							+ hoy.toDB_YtoS() + ", derivado=?"
							+ " where tipo_tramite="
							+ tipo_tramite + " and numero=" + nro_tramite;
					System.out.println("SQL derivacion=" + SQL);
					// derivado is bound as a parameter; the stored date is the current time, not
					// the fecha_der field.
					ejecutar(conn, SQL, derivado);
				}
			}

			tran.commit();
			in_transaction = false;
		} catch (SQLException sqle) {
			throw new Exception("Excepción SQL - fSaveConsulta: " + sqle);
		} finally {
			if (in_transaction)
				tran.rollback();
			Libera.liberabase(DBPool, conn, stm, rs);
		}
	}

	public void update_cons() throws Exception {
		update = true;
		// Goes straight to the update branch of save_cons, where the emptiness of dsc_rta decides
		// between writing the answer and writing the forwarding data.
		save_cons();
	}

	private static void ejecutar(Connection conn, String sql, String... valores)
			throws SQLException {
		// Each value binds in order to parameter i + 1, so the count of values must match the
		// placeholders; the statement is closed even when execution fails.
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < valores.length; i++)
				ps.setString(i + 1, valores[i]);
			ps.execute();
		} finally {
			ps.close();
		}
	}

	/**
	 * Records state 3 with the user and the current time, then stores the answer. update_cons
	 * takes its own connection and commits its own transaction, so the answer write is not part of
	 * the transaction opened here; an exception from it still rolls back the status row.
	 */
	public void responder(String respuesta, String usuario) throws Exception {
		DBConnectionManager DBPool = null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;
		Transaction tran = null;
		boolean in_transaction = false;

		try {
			DBPool = DBConnectionManager.getInstance();
			conn = DBPool.getConnection("evnerex");

			stm = conn.createStatement();
		} catch (SQLException sqle) {
			Libera.liberabase(DBPool, conn, stm, rs);
			throw new Exception("Excepción SQL antes de instrucción - fResponderConsulta: "
					+ sqle);
		}

		try {
			Fecha now = (new Fecha()).setNow();
			tran = new Transaction();
			tran.begin(conn);
			in_transaction = true;

			String SQL = "insert into estados_tramites (tipo_tramite, nro_tramite, fecha_hora, cod_estado, usuario) values ("
					+ tipo_tramite
					+ ", "
					+ nro_tramite
					+ ", "
					+ now.toDB_YtoS()
					+ ", 3, ?)";
			ejecutar(conn, SQL, usuario);
			// dsc_rta must be set before update_cons, since only a non-empty value selects the
			// response branch; an empty respuesta would make update_cons write the forwarding data
			// instead.
			this.dsc_rta = respuesta;
			update_cons();

			tran.commit();
			in_transaction = false;
		} catch (SQLException sqle) {
			throw new Exception("Excepción SQL - fResponderConsulta: " + sqle);
		} finally {
			if (in_transaction)
				tran.rollback();
			Libera.liberabase(DBPool, conn, stm, rs);
		}
	}

	/**
	 * Records state 2 with the user and the current time, then stores the forwarding target
	 * through update_cons, which uses a separate connection as it does in responder.
	 */
	public void derivar(String der, String usuario) throws Exception {
		DBConnectionManager DBPool = null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;
		Transaction tran = null;
		boolean in_transaction = false;

		try {
			DBPool = DBConnectionManager.getInstance();
			conn = DBPool.getConnection("evnerex");

			stm = conn.createStatement();
		} catch (SQLException sqle) {
			Libera.liberabase(DBPool, conn, stm, rs);
			throw new Exception("Excepción SQL antes de instrucción - fDerivarConsulta: "
					+ sqle);
		}

		try {
			Fecha now = (new Fecha()).setNow();
			tran = new Transaction();
			tran.begin(conn);
			in_transaction = true;

			String SQL = "insert into estados_tramites (tipo_tramite, nro_tramite, fecha_hora, cod_estado, usuario) values ("
					+ tipo_tramite
					+ ", "
					+ nro_tramite
					+ ", "
					+ now.toDB_YtoS()
					+ ", 2, ?)";
			ejecutar(conn, SQL, usuario);
			// derivado reaches consultas_pyme only while dsc_rta is null or empty; when this
			// object already holds an answer, the response branch runs instead.
			this.derivado = der;
			update_cons();

			tran.commit();
			in_transaction = false;
		} catch (SQLException sqle) {
			throw new Exception("Excepción SQL - fDerivarConsulta: " + sqle);
		} finally {
			if (in_transaction)
				tran.rollback();
			Libera.liberabase(DBPool, conn, stm, rs);
		}
	}

	/**
	 * Getters return the fields as held in memory: after retrieval, fecha_rta and fecha_der are
	 * always Fecha objects, while after creation they stay null.
	 */
	public String getActividad() {
		return actividad;
	}

	public Short getCod_soci() {
		return cod_soci;
	}

	public String getDerivado() {
		return derivado;
	}

	public String getDsc_consulta() {
		return dsc_consulta;
	}

	public String getDsc_rta() {
		return dsc_rta;
	}

	public Fecha getFecha_der() {
		return fecha_der;
	}

	public Fecha getFecha_rta() {
		return fecha_rta;
	}

	public String getRazon_soc() {
		return razon_soc;
	}

}
