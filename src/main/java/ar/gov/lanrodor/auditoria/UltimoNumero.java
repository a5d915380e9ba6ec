/*
 * Hands out the next value of a counter row in ult_numero, selected by table name, column name and
 * a key; ConsultaPymeDAO uses it to number textos rows. generar locks the row with select for
 * update, adds 1 to it, reads the value and commits. All of this runs on one connection with
 * auto-commit off.
 */
package ar.gov.lanrodor.auditoria;

import ar.gov.lanrodor.core.MCRSystemException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

import org.apache.log4j.Logger;

/**
 * <p>Generador de números de tramites.</p>
 */
public class UltimoNumero {
    private static Logger log = Logger.getLogger(UltimoNumero.class.getName());
    private static final String where = " where nom_tabla= ? and nom_columna= ? and clave= ?";
    /**
     * for update holds a lock on the counter row until commit, so other connections wait instead
     * of reading the same value.
     */
    private static final String query           = "select ult_numero from ult_numero " + where + " for update";
    private static final String update          = 
    	"update ult_numero set ult_numero = ult_numero + 1, fecha_hora = CURRENT YEAR TO SECOND" + where;

	/**
	 * synchronized serializes callers within this JVM, and the row lock covers other processes. A
	 * counter row must exist for the given tabla, columna and clave, where clave receives
	 * idTipoTramite.
	 */
	public static synchronized int generar(String tabla, String columna, int idTipoTramite)
    {
 		DBConnectionManager dbcm=null;
		Connection conn=null;
		PreparedStatement qps = null;
		PreparedStatement ups = null;
		ResultSet rs = null;
		int ultimoNumero = 0;
		
		try {
			dbcm = DBConnectionManager.getInstance();
			conn = dbcm.getConnection("evnerex");
			Statement st = conn.createStatement();
			// Waits up to 5 seconds for a lock held elsewhere rather than failing at once.
			st.execute("set lock mode to wait 5");
			st.close();
	
			qps = conn.prepareStatement(query);
			qps.setString(1, tabla);
			qps.setString(2, columna);
			qps.setInt(3, idTipoTramite);

			ups = conn.prepareStatement(update);
			ups.setString(1, tabla);
			ups.setString(2, columna);
			ups.setInt(3, idTipoTramite);

			conn.setAutoCommit(false);
			rs = qps.executeQuery();
			ups.executeUpdate();
			rs.next();
			ultimoNumero = rs.getInt("ult_numero");
		  conn.commit();
		}
		catch (SQLException e) 
		{
			log.error(e.getMessage(), e);
			throw new MCRSystemException(e.getMessage(), e);
		} finally {
			try {
				try {
				if(conn!=null) conn.setAutoCommit(true);
				if(qps!=null) qps.close();
				if(ups!=null) ups.close();
				} finally {
				Libera.liberabase(dbcm, conn, null, rs);
				}
			}
			catch (SQLException e)
			{
				log.error(e.getMessage(), e);
			}
		}
        return ultimoNumero;
    }
}
