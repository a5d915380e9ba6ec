/*
 * Looks up the message and origin text for a numeric error code by joining the errores, mensajes
 * and origenes tables, and always returns a filled ErrorMsjOrig instead of throwing.
 */
package mcr.seguridadweb;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

public class Error {
	private final static String DATABASE_SEGWEB = "seguridadwebdb";

	public ErrorMsjOrig getError(int error_oid){

		ErrorMsjOrig emo = new ErrorMsjOrig();

		// Get a connection from the pool
		DBConnectionManager Pool = null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;

		try {
			Pool = DBConnectionManager.getInstance();
			conn = Pool.getConnection(DATABASE_SEGWEB);
			stm = conn.createStatement();

			String SQL = "select mensaje, origen from errores e, mensajes m, origenes o where error_oid = " + error_oid + " AND " + "e.errormsj_id=m.errormsj_id AND e.orig_id = o.orig_id;";

			rs = stm.executeQuery(SQL);
			// Only the first matching row is read; with no row the message names the code, so code
			// 12 gives "Error 12 no encontrado".
			if(rs.next()){
				emo.mensaje =rs.getString("mensaje");
				emo.origen=rs.getString("origen");
			}
			else {
				emo.mensaje="Error "+error_oid+" no encontrado";
				emo.origen = "Error";
			}

		} catch (Exception e) {
			// Any failure from the pool or the query becomes this fixed pair, so callers never see
			// an exception.
			emo.mensaje = "Excepcion";
			emo.origen = "Error";
		} finally {
			try {
				Libera.liberabase(Pool, conn, stm, rs);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		return emo;

	}
}
