package mcr.utils.pool;

import ar.gov.lanrodor.core.MCRSystemException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Static helpers only; the private constructor keeps it from being instantiated.
 */
public class Libera {

	private Libera() {

	}

	/*
	 * Esta version toma un mensaje para la excecpcion cuando existe un error en
	 * el cierre de la conexion
	 */
	public static void liberabase(DBConnectionManager pool, String database,
			Connection conn, Statement stm, ResultSet rs, String msg)
			throws Exception {
		try {
			libera(pool, conn, stm, rs);
		} catch (Exception e) {
			// Any failure, checked or unchecked, reaches the caller only as msg.
			throw new MCRSystemException(msg);
		}
	}

	/*
	 * Esta version toma un mensaje para la excecpcion cuando existe un error en
	 * el cierre de la conexion
	 */
	public static void liberabase(DBConnectionManager pool, Connection conn,
			Statement stm, ResultSet rs, String msg) throws Exception {
		try {
			libera(pool, conn, stm, rs);
		} catch (Exception e) {
			throw new Exception(msg);
		}
	}

	/*
	 * Esta version libera una conexión sin lanzar una excepcion, sino lanza una
	 * MCRSystemException con el mensaje de la SQLExcepction original
	 */
	public static void liberabase(DBConnectionManager pool, Connection conn,
			Statement stm, ResultSet rs) {
		libera(pool, conn, stm, rs);
	}

	/*
	 * Esta version toma la base de datos donde viene la conexion, que sera
	 * liberada, y un codigo que no se utiliza
	 */
	public static void liberabase(DBConnectionManager pool, Connection conn,
			Statement stm, ResultSet rs, String database, int codigo) {
		liberabase(pool, conn, stm, rs, codigo);
	}

	/*
	 * Esta version toma un codigo que no se utiliza
	 */
	public static void liberabase(DBConnectionManager pool, Connection conn,
			Statement stm, ResultSet rs, int codigo) {
		libera(pool, conn, stm, rs);
	}

	/**
	 * Closes the ResultSet, then the Statement, then the Connection. The connection is closed in
	 * finally, so it is released even when an earlier close throws. An exception from closing the
	 * connection replaces the earlier one.
	 */
	private static void libera(DBConnectionManager pool, Connection conn,
			Statement stm, ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (stm != null) {
				stm.close();
				stm = null;
			}
		} catch (SQLException sqle) {
			throw new MCRSystemException(sqle.getMessage(), sqle);
		} finally {
			if (conn != null) {
				// The static freeConnection is used, so a null pool, as the three-argument
				// overload passes, is accepted.
				DBConnectionManager.freeConnection(conn);
				conn = null;
			}
		}
	}
	
	public static void liberabase(Connection conn,
			Statement stm, ResultSet rs) {
		libera(null, conn, stm, rs);
	}

}
