/*
 * Reads, from the SellPreci table of the cei connection pool, the PrecioAct in force for a code on
 * a given date, scoped to Sistema 21. The connection is taken from DBConnectionManager and handed
 * back with freeConnection both when setup fails and, through finally, after the query.
 */
package mcr.deprecated;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import mcr.utils.pool.DBConnectionManager;

public class Importes {
    public static float calcImpSellado(Fecha f,int codigo) throws Exception
    {
        DBConnectionManager DBCM = null;
        Connection connCei = null;
        Statement stmtCei = null;
        ResultSet rs = null;
        String SQL = null;
        try
        {
            DBCM 	= DBConnectionManager.getInstance();
            connCei	= DBCM.getConnection("cei");
            stmtCei	= connCei.createStatement();
        }
        catch (Exception e)
        {
            if (stmtCei!=null) {
                stmtCei.close();
            }
            if (connCei!=null) {
                DBCM.freeConnection("cei",connCei);
            }
            throw new Exception("Error en acceso a bases de datos antes de instrucci\u00f3n. fcalcImpSellado="+e);
        }
        try
        {
	        // FecVig holds yyyymmdd integers, so the cutoff is f.toIntRelativity(); descending
	        // order makes the first row the latest price effective on or before that day, e.g.
	        // rows 20230101 and 20240101 with f on 15/03/2024 select the 2024 price.
	        SQL =
	            "select PrecioAct as precio_act "+
	            "from SellPreci "+
	            "where Sistema="+21+
	    		" and CodSellado="+codigo+
	    		" and FecVig<="+f.toIntRelativity()+
	    		" order by FecVig desc";
	    	rs=stmtCei.executeQuery(SQL);
	        // Returns 0 when no price is in force yet; this early return still runs the finally
	        // block, so the connection is released.
	        if (!rs.next()) return 0;
            float precio_act = rs.getFloat("precio_act");
            return precio_act;
        }
        catch (SQLException e)
        {
            System.out.println("Excepcion capturada al ejecutar. "+SQL);
            throw new Exception("Error en acceso a bases de datos despu\u00e9s de instrucci\u00f3n. fcalcImpSellado="+e);
        }
        finally {
            if (rs!=null) {
                rs.close();
            }
            if (stmtCei!=null) {
                stmtCei.close();
            }
            if (connCei!=null) {
                DBCM.freeConnection("cei",connCei);
            }
        }
    }
    
}
