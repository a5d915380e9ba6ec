/*
 * Loads, creates and updates one row of the usuarios table in the seguridadwebdb pool, and lists
 * the groups the user belongs to. A Usuario is filled in one of two ways: by a lookup on oid, uid
 * or login, all going through busca, or from values handed to a constructor. save then writes it;
 * for an insert it first saves its Autent, DatosUsr and DatosCta parts, so their oids can go into
 * the new row. Each database method takes its own pooled connection and hands it back through
 * Libera before it returns. Equality and hashing use uid alone.
 */
package mcr.seguridadweb;

import ar.gov.lanrodor.core.MCRSystemException;
import ar.gov.lanrodor.segweb.SegWebException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

public class Usuario {
	private static final String DATABASE_SEGWEB = "seguridadwebdb";
	public int usuarioOid;
	private DatosUsr datosUsr;
	private DatosCta datosCta;
	private Autent aut;
	private int uid;
	private String login;
	private int creadorOid=-1;

	/**
	 * tipoId picks the lookup column: 'O' or 'o' reads by usuario_oid, and 'U' or 'u' reads by
	 * uid. Any other char throws before a query runs.
	 */
	public Usuario(int id, char tipoId) {
		switch (tipoId) {
		case 'O':
		case 'o':
			retr_oid(id);
			break;
		case 'U':
		case 'u':
			retr_uid(id);
			break;
		default:
			throw new MCRSystemException("Error code 164 - Error de codificacion de tipo de contraseña");
		}
	}

	/**
	 * Looks up the user by login; if no row matches, busca throws MCRSystemException.
	 */
	public Usuario(String login) {
		retr_login(login);
	}

	public Usuario(int uid, String login, DatosUsr datosUsr,
			Autent aut, DatosCta datosCta) {
		nuevousr(uid, login, datosUsr, aut, datosCta);
	}

	/**
	 * Builds the user from known oids without reading usuarios itself; each part is built from its
	 * own oid by its own constructor.
	 */
	public Usuario(int uid, String login, int usuarioOid, int creadorOid, int datosusrOid, int datosctaOid, int autentOid) throws Exception {
		this.uid = uid;
		this.login = login;
		this.usuarioOid = usuarioOid;
		this.creadorOid = creadorOid;
		this.datosUsr = new DatosUsr(datosusrOid);
		this.datosCta = new DatosCta(datosctaOid);
		this.aut = new Autent(autentOid);
	}

	/**
	 * Sets neither creadorOid nor usuarioOid, so a new user keeps creadorOid -1, and save rejects
	 * it until setCreadorOid is called.
	 */
	public Usuario nuevousr(int uid, String login, DatosUsr datosUsr,
			Autent aut, DatosCta datosCta) {
		this.uid = uid;
		this.login = login;
		this.datosUsr = datosUsr;
		this.aut = aut;
		this.datosCta = datosCta;
		return this;
	}

	/**
	 * Falta validar login ...
	 */
	int save(boolean update) throws Exception {
		String SQL;
		int autent_oid = 0, datosusr_oid = 0, datoscta_oid = 0;

		// Code 172 covers three cases: a uid that is not positive, a login shorter than six
		// characters, or no creator set.
		if (uid <= 0 || login.length() < 6 || creadorOid < 0)
			throw new SegWebException(172);

		DBConnectionManager Pool = null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;
		Transaction tran = null;
		boolean in_transaction = false;
		try {
			Pool = DBConnectionManager.getInstance();
			conn = Pool.getConnection(DATABASE_SEGWEB);
			stm = conn.createStatement();
		} catch (SQLException e) {
			Libera.liberabase(Pool, conn, stm, rs, 82);
			throw new SegWebException(83);
		}
		try {
			synchronized (Usuario.class) { // one new oid at a time: max+1 and its insert commit together
			if (!update) {
				// The three parts are saved before the transaction begins, and each save returns
				// the oid the new row points to.
				autent_oid = aut.save();
				datosusr_oid = datosUsr.save();
				datoscta_oid = datosCta.save();

				tran = new Transaction();
				tran.begin(conn);
				in_transaction = true;
				rs = stm.executeQuery("select max(usuario_oid) from usuarios");
				rs.next();
				// Example: if the largest usuario_oid is 41, the new user gets 42. On an empty
				// table max yields SQL NULL, which getInt reads as 0, so the first user gets 1.
				usuarioOid = rs.getInt(1) + 1;

				SQL = "insert into usuarios (usuario_oid, datosusr_oid, datoscta_oid, autent_oid, uid, login, creador_oid) values ("
						+ usuarioOid + ", "
						+ datosusr_oid + ", " + datoscta_oid
						+ ", " + autent_oid + ", "
						+ uid + ", ?, "
						+ creadorOid + ") ";

			} else {
				// For an update the transaction begins before the three part updates are called,
				// and the row is matched by the current usuarioOid, which stays unchanged.
				tran = new Transaction();
				tran.begin(conn);
				in_transaction = true;
				aut.update();
				datosUsr.update();
				datosCta.update();
				SQL = "update usuarios set datosusr_oid="
						+ datosUsr.datosusr_oid + ", datoscta_oid="
						+ datosCta.datoscta_oid() + ", autent_oid="
						+ aut.autent_oid + ", uid=" + uid
						+ ", login=? "
						+ "where usuario_oid=" + usuarioOid;
			}
			// El login se pasa como parametro para evitar inyeccion SQL
			PreparedStatement pstm = conn.prepareStatement(SQL);
			try {
				pstm.setString(1, login);
				pstm.execute();
			} finally {
				pstm.close();
			}
			tran.commit();
			in_transaction = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new SegWebException(84);
		} finally {
			// in_transaction is still true here only when a step after begin failed, so the
			// uncommitted insert or update is rolled back before the connection goes back to the
			// pool.
			if (in_transaction) {
				tran.rollback();
			}
			Libera.liberabase(Pool, conn, stm, rs);
		}

		// Returns the new oid for an insert, or the unchanged usuarioOid for an update.
		return usuarioOid;
	}

	void retr_uid(int uid) {
		String SQL = "select * from usuarios where uid="
				+ uid;
		busca(SQL);
	}

	void retr_oid(int oid) {
		String SQL = "select * from usuarios where usuario_oid="
				+ oid;
		busca(SQL);
	}

	void retr_login(String login) {
		String SQL = "select * from usuarios where login=?";
		busca(SQL, login);
	}

	/**
	 * @param SQL
	 *            select que recupera un unico usuario.
	 * @param params
	 *            valores para los comodines de la select, en orden.
	 */
	private void busca(String SQL, String... params) {
		DBConnectionManager Pool = null;
		Connection conn = null;
		PreparedStatement stm = null;
		ResultSet rs = null;
		try {
			Pool = DBConnectionManager.getInstance();
			conn = Pool.getConnection(DATABASE_SEGWEB);
			stm = conn.prepareStatement(SQL);
		} catch (SQLException e) {
			Libera.liberabase(Pool, conn, stm, rs);
			throw new MCRSystemException("Error code 88", e);
		}
		try {
			// Each param fills the placeholder at the same position, counting from 1. retr_uid and
			// retr_oid pass none, because their value is already in the SQL text.
			for (int i = 0; i < params.length; i++) {
				stm.setString(i + 1, params[i]);
			}
			rs = stm.executeQuery();
			// Only the first row is read, and any further rows are ignored. No match throws with
			// code 86, and the finally block still releases the connection.
			if (rs.next()) {
				this.usuarioOid = rs.getInt("usuario_oid");
				this.datosUsr = new DatosUsr(rs.getInt("datosusr_oid"));
				this.datosCta = new DatosCta(rs.getInt("datoscta_oid"));
				this.aut = new Autent(rs.getInt("autent_oid"));
				this.uid = rs.getInt("uid");
				this.login = rs.getString("login");
				this.creadorOid = rs.getInt("creador_oid");
			} else {
				throw new MCRSystemException("Usuario no encontrado. Error code 86");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new MCRSystemException("Error code 87", e);
		} finally {
			Libera.liberabase(Pool, conn, stm, rs);
		}
	}

	/**
	 * Runs save in update mode, which keeps usuarioOid and rewrites the other columns of the row.
	 */
	public void update() throws Exception {
		save(true);
	}

	public int uid() {
		return uid;
	}

	public String login() {
		return login;
	}

	public DatosUsr datosusr() {
		return datosUsr;
	}

	public Autent autent() {
		return aut;
	}

	public DatosCta datoscta() {
		return datosCta;
	}

	public int oid() {
		return usuarioOid;
	}

	public int creador_oid() {
		return creadorOid;
	}

	public Usuario setAutent(Autent aut) {
		this.aut = aut;
		return this;
	}
	
	public Usuario setCreadorOid(int creador_oid) {
		this.creadorOid = creador_oid;
		return this;
	}

	public Usuario setDatosUsr(DatosUsr du) {
		this.datosUsr = du;
		return this;
	}

	public String getLogin() {
		return this.login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getUsuarioOid() {
		return usuarioOid;
	}

	public void setUsuarioOid(int usuarioOid) {
		this.usuarioOid = usuarioOid;
	}

	/**
	 * Two users are equal when their uid matches, whatever their oids or login; hashCode returns
	 * uid, so equal users share a hash.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Usuario)) {
			return false;
		}
		Usuario u = (Usuario)obj;
		if (u == null) {
			return false;
		}
		if (this.getUid() == u.getUid()) {
			return true;
		}
		return false;
	}

	public int hashCode() {
		return this.uid;
	}

	public List<Grupo> getGrupos() {
		// usuarioOid is used as miembro_oid, as a plain member (0) or an administrator (1).
		return getGrupos(this.usuarioOid, 0, 1);
	}

	/**
	 * Recupera los grupos del miembro, incluyendo recursivamente los grupos
	 * de los grupos a los que pertenece.
	 * 
	 * @param oid
	 */
	private List<Grupo> getGrupos(int oid, int tipo, int otroTipo) {
		// Each call opens its own pooled connection. The nested calls for parent groups run while
		// this call's result set is still open, so a chain n groups deep holds n connections at
		// once.
		ArrayList<Grupo> grupos = new ArrayList<Grupo>();
		DBConnectionManager DBPool = null;
		Connection conn = null;
		PreparedStatement stm = null;
		ResultSet rs = null;
		String SQL = "select grupo_oid, tipo_miembro from miembros_grupos where miembro_oid = ? and tipo_miembro in (?, ?)";
		try {
			DBPool = DBConnectionManager.getInstance();
			conn = DBPool.getConnection(DATABASE_SEGWEB);
			stm = conn.prepareStatement(SQL);
		} catch (SQLException e) {
			Libera.liberabase(DBPool, conn, stm, rs);
			throw new MCRSystemException("Error recuperando grupos - ", e);
		}

		try {
			stm.setInt(1, oid);
			stm.setInt(2, tipo);
			stm.setInt(3, otroTipo);
			rs = stm.executeQuery();
			// Each group is followed at once by its parent groups, depth first, and nothing
			// removes repeats, so a group reached by two paths is listed twice. Example: a user in
			// G1, where G1 is a member of G2, gives [G1, G2].
			while (rs.next()) {
				int goid = rs.getInt("grupo_oid");
				Grupo g = (new Grupo(goid, 'O'));
				grupos.add(g);
				// The groups this group belongs to (member type 2) are added as well.
				grupos.addAll(getGrupos(goid, 2, 2));
			}
			return grupos;
		} catch (Exception e) {
			throw new MCRSystemException("Error recuperando grupos - ", e);

		} finally {
			Libera.liberabase(DBPool, conn, stm, rs);
		}
	}
}
