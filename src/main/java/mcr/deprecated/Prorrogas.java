/*
 * Maps a due date to its postponed date by looking up the prorroin table of the gralweb pool for a
 * system and zone. The connection follows a take, use and free cycle, with close errors in cleanup
 * swallowed so they cannot replace the method's own result or exception.
 */
package mcr.deprecated;

import ar.gov.lanrodor.segweb.SegWebException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import mcr.utils.pool.DBConnectionManager;

public class Prorrogas {
    public static Fecha verifProrroga(int sistema, int zona, Fecha fecha)
    throws SegWebException, Exception {
        DBConnectionManager DBCM    	= null;
        Connection conn							= null;
        Statement stmt							= null;
        ResultSet rs								= null;
        String consulte 						= null;

        try {
            DBCM 	= DBConnectionManager.getInstance();
            conn	= DBCM.getConnection("gralweb");
            stmt	= conn.createStatement();
        } catch (Exception e1) {
			if (stmt!=null) { try { stmt.close(); } catch(Exception e) {} }
			if (conn!=null) DBCM.freeConnection("gralweb",conn);
            System.out.println("Error al conectar a bases de datos."+e1);
            throw new Exception("Error al intentar acceso a bases de datos.");
        }

        try {
			// fecvencpr and nuevafechapr hold yyyymmdd integers: a row for 20240315 with
			// nuevafechapr 20240322 yields a new Fecha for 22/03/2024 at midnight.
			consulte = "select nuevafechapr from prorroin where "+
                       "sistpr="+sistema+" and zonapr="+zona+" and "+
                       "fecvencpr = "+fecha.toIntRelativity();
            rs = stmt.executeQuery(consulte);
            if (rs.next()) {
				// A nuevafechapr that fails the Fecha format checks throws from the constructor
				// and propagates as-is, since only SQLException is caught.
				return new Fecha(rs.getInt(1),"aaaammdd");	
            }
            else {
                // With no match, the result wraps the same Date object as fecha, so changing it in
                // place also changes the argument.
                return new Fecha(fecha);
            }
        } catch (SQLException e) {
            System.out.println("Excepcion al ejecutar: "+consulte);
            System.out.println(e.getMessage());
            throw new Exception("Excepcion SQL");
        } finally {
			try { if (rs!=null) rs.close(); } catch(Exception e) {}
			try { if (stmt!=null) stmt.close(); } catch(Exception e) {}
			try { if (conn!=null) DBCM.freeConnection("gralweb",conn); } catch(Exception e) {}
        }
    }

}
