package mcr.seguridadweb;

import ar.gov.lanrodor.core.MCRSystemException;
import ar.gov.lanrodor.segweb.SegWebException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import mcr.utils.exceptions.RolledBackException;
import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

public class DatosUsr {
	// Archivo de conexion a la base de datos
	private final static String DATABASE_SEGWEB = "seguridadwebdb";

	// inicializo los valores de los campos
	public String nombres = "";
	public String apellido = "";
	public String direccion = "";
	public int tipodoc = -1;
	public String nrodoc = "";
	public String telefono = "";
	public String email = "";
	public int instituc_oid = 0;
	public String cargo = "";

	private boolean update=false;

	public int datosusr_oid;

	public DatosUsr() {
	}

	public DatosUsr(int datosusr_oid) {
		retr(datosusr_oid);
	}

	//este metodo graba la instancia como esta en mem/virt.
	// Si el flag de update esta levantado, sobrescribe, si no inserta uno nuevo
	int save() throws Exception {
		if (    nombres.length() == 0 ||
				apellido.length() == 0 ||
				(tipodoc <= 0 || tipodoc > 6) ||
				nrodoc.length() == 0) {
			throw new SegWebException(77);
		}

		DBConnectionManager Pool = null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;
		Transaction tran = null;
		boolean in_transaction = false;

		//Cargo el manejador dele pool de conexiones
		try {
			Pool = DBConnectionManager.getInstance();
			conn = Pool.getConnection(DATABASE_SEGWEB);
			stm = conn.createStatement();

		} catch (SQLException e) {
			Libera.liberabase(Pool, conn, stm, rs, 139);
			throw new SegWebException(140);
		}

		try {
			tran = (new Transaction()).begin(conn);
			in_transaction = true;

			String SQL = "";
			PreparedStatement pstm = null;
			synchronized (DatosUsr.class) { // one new oid at a time: max+1 and its insert commit together
			if (!update) {
				rs = stm.executeQuery("select max(datosusr_oid) from datos_usr");
				rs.next();
				datosusr_oid = (rs.getInt(1))+1;
				SQL = "insert into datos_usr (datosusr_oid, nombres, apellido," +
				" direccion, tipodoc, nrodoc,  telefono, email, instituc_oid," +
				" cargo) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				pstm = conn.prepareStatement(SQL);
				pstm.setInt(1, datosusr_oid);
				pstm.setString(2, nombres);
				pstm.setString(3, apellido);
				pstm.setString(4, direccion);
				pstm.setInt(5, tipodoc);
				pstm.setString(6, nrodoc);
				pstm.setString(7, telefono);
				pstm.setString(8, email);
				pstm.setInt(9, instituc_oid);
				pstm.setString(10, cargo);
			} else {
				SQL = "update datos_usr set " +
				"nombres=?, apellido=?, " +
				"direccion=?," +
				" telefono=?, email=?, " +
				"instituc_oid=?, cargo=? " +
				"where datosusr_oid=?";
				pstm = conn.prepareStatement(SQL);
				pstm.setString(1, nombres);
				pstm.setString(2, apellido);
				pstm.setString(3, direccion);
				pstm.setString(4, telefono);
				pstm.setString(5, email);
				pstm.setInt(6, instituc_oid);
				pstm.setString(7, cargo);
				pstm.setInt(8, datosusr_oid);
			}
			try {
				pstm.execute();
			} finally {
				pstm.close();
			}

			tran.commit();
			in_transaction = false;
			}

		} catch (SQLException e) { throw new SegWebException(141);
		} finally {
			try { if (in_transaction) tran.rollback(); }
			finally { Libera.liberabase(Pool, conn, stm, rs, 139); }
		}

		return datosusr_oid;
	}

	/* Recupera todos los datos del usuario en la instancia.
	   Solo se invoca si esta seteado el instancia.datosusr_oid) */
	void retr () {
		String SQL = "select * from datos_usr where datosusr_oid=" + datosusr_oid;

		DBConnectionManager Pool = null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;

		Transaction tran = null;
		boolean in_transaction = false;

		//Cargo el manejador dele pool de conexiones
		try {
			Pool = DBConnectionManager.getInstance();
			conn = Pool.getConnection(DATABASE_SEGWEB);
			stm = conn.createStatement();

		} catch (SQLException e) {
			Libera.liberabase(Pool, conn, stm, rs);
			throw new MCRSystemException("Error code 137", e);
		}

		try {
			tran = (new Transaction()).begin(conn);
			in_transaction = true;

			rs = stm.executeQuery(SQL);

			rs.next();
			nombres=rs.getString("nombres");
			apellido=rs.getString("apellido");
			direccion=rs.getString("direccion");
			tipodoc=rs.getInt("tipodoc");
			nrodoc=rs.getString("nrodoc");
			telefono=rs.getString("telefono");
			email=rs.getString("email");
			instituc_oid=rs.getInt("instituc_oid");
			cargo=rs.getString("cargo");

			tran.commit();
			in_transaction = false;
		} catch (SQLException e) {
			throw new MCRSystemException("Error code 138", e);
		} finally {
			try {
			if (in_transaction) {
				try {tran.rollback();}
					catch (RolledBackException e) {
					throw new MCRSystemException("Error code 138", e);
				}
			}
			} finally {
			Libera.liberabase(Pool, conn, stm, rs);
			}
		}

	}

	/* Recupera los datos del usuario teniendo el oid */
	void retr(int datosusr_oid) {
		this.datosusr_oid = datosusr_oid;
		retr();
	}

	//este metodo hace un update a los datos de usuario.
	void update() throws Exception {
		//levanto el flag de updateo de datos para demostrarle a la funcion que me tengo que updatear.
		update=true;
		save();
	}


}
