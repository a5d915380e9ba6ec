/*
 * Reads and writes a user's authentication-change history in autent_hist. last returns the newest
 * row, and addreg calls last first to choose between inserting a first row and updating the stored
 * date. Both run their statement inside a Transaction on a pooled connection and release the
 * connection, statement and result set in finally blocks.
 */
package mcr.seguridadweb;

import ar.gov.lanrodor.core.MCRSystemException;
import ar.gov.lanrodor.segweb.SegWebException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;

import mcr.utils.exceptions.RolledBackException;
import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

public class HAutent {
	// Archivo de conexion a la base de datos
	private final static String DATABASE_SEGWEB = "seguridadwebdb";


	/* Devuelve el ultimo registro de cambios de autenticacion del usuario */
	public RHAutent last(Usuario usr) {

		RHAutent ret = null;

		int oid = usr.oid();

		DBConnectionManager Pool = null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;

		Transaction tran = null;
		boolean in_transaction = false;

		//Cargo el manejador del pool de conexiones
		try {
			Pool = DBConnectionManager.getInstance();
			conn = Pool.getConnection(DATABASE_SEGWEB);
			stm = conn.createStatement();
			
		} catch (SQLException sqlE) {
			Libera.liberabase(Pool, conn, stm, rs);
			throw new MCRSystemException("Error code 77", sqlE);
		}

		// Consultar en transaccion
		try {
			tran = (new Transaction()).begin(conn);
			in_transaction = true;

			// Rows come newest first, so only the first row is read; an empty history leaves ret
			// null.
			String SQL = "select * from autent_hist where usuario_oid=" + oid + " order by fecha_cambio desc";
	
			rs = stm.executeQuery(SQL);

			if (rs.next()) {
				// The authentication value is always built as Autent(1) rather than read from the
				// row.
				ret = new RHAutent(rs.getDate("fecha_cambio"), new Autent(1), rs.getString("comentario"));
			}

			tran.commit();
			in_transaction = false;
		} catch (SQLException sqlE) {
			throw new MCRSystemException("Error code 78", sqlE);
		} finally {
			try {
			if (in_transaction) {
				// Rollback only runs when commit was not reached; the RolledBackException it
				// throws when begin found autocommit already off is rewrapped as a system
				// exception.
				try {tran.rollback();}
				catch (RolledBackException e){
					throw new MCRSystemException("RolledBackException", e);
				}
			}
			} finally {
			Libera.liberabase(Pool, conn, stm, rs);
			}
		}

		return ret;
	}

	public HAutent addreg(RHAutent rhautent, Usuario u) throws Exception {
		// Si ya existe un registro para el usuario se actualiza la fecha,
		// si no se inserta uno nuevo
		RHAutent ultimo = this.last(u);
		int oid = u.oid();

		// Convierto la fecha a String
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The date is formatted and wrapped in quotes so it can be embedded directly in the SQL
		// text as a yyyy-MM-dd HH:mm:ss literal.
		String rhAutentDate = "'" + formatter.format(rhautent.getDate().getTime()) + "'";

		String SQL = null;
		if(ultimo == null){
	  		// A first row always records 1 as the previous authentication oid.
	  		SQL = "insert into autent_hist (usuario_oid, fecha_cambio, autentant_oid) values (" + oid + ", " + rhAutentDate + ", " +  1 + ")";
		}
		else{
			SQL = "update autent_hist set fecha_cambio=" + rhAutentDate +
					" where usuario_oid=" + oid;
		}
		System.out.println("SQL=" + SQL);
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
		}
		catch (SQLException e) {
			Libera.liberabase(Pool, conn, stm, rs, 109);
			throw new SegWebException(110);
		}

		try {
			tran = (new Transaction()).begin(conn);
			in_transaction = true;

			stm.execute(SQL);

			tran.commit();
			in_transaction = false;

		} catch (SQLException e) {
			System.out.println("Error SQL=" + e.getErrorCode() + " --- " + e.getMessage());

			throw new SegWebException(111);
		}
		finally {
			// The connection is released even when the rollback itself throws.
			try { if (in_transaction) tran.rollback(); }
			finally { Libera.liberabase(Pool, conn, stm, rs, 109); }
		}

		return this;
	}
}
