/*
 * Checks whether a TGI account exists. The account's section digits pick one of four tables, which
 * is then queried on the "tasa" connection for a row whose CtaA matches.
 */
package mcr.deprecated;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

public class Cuenta {

	public static boolean existeCuentaTGI(int cuenta) throws Exception{
		NumberFormat forml = new DecimalFormat("0000000000");
		String cuentastr = forml.format( cuenta );
		// The account is zero-padded to ten digits, then digits two and three form the section.
		// For example, 123456789 becomes 0123456789, giving section 12, which selects mr100904.
		String seccion = cuentastr.substring(1,3);
		String SQL = "";
		
		boolean ret=false;
	
		if (seccion.equals("01") || seccion.equals("02")){
		 SQL="select CtaA from mr100901 where CtaA="+cuenta;
		} else if (seccion.equals("09") || seccion.equals("10") 
		 	|| seccion.equals("16") || seccion.equals("17") ){
		 	SQL="select CtaA from mr100902 where CtaA="+cuenta;
		} else if (seccion.equals("06") || seccion.equals("07") 
		 	|| seccion.equals("08") || seccion.equals("13") 
		 	|| seccion.equals("14") || seccion.equals("15") ){
		 	SQL="select CtaA from mr100903 where CtaA="+cuenta;
		} else if (seccion.equals("03") || seccion.equals("04") 
		 	|| seccion.equals("05") || seccion.equals("11") 
		 	|| seccion.equals("12") || seccion.equals("18") 
		 	|| seccion.equals("19") || seccion.equals("20") 
		 	|| seccion.equals("21") ){
		 	SQL="select CtaA from mr100904 where CtaA="+cuenta;
		} else {
			// Sections outside the four lists return false without touching the database.
			return false;
		}
				
		DBConnectionManager DBPool = 	null;
		Connection connTasa = null;
		Statement stmTasa = 	null;
		ResultSet rsTasa = 	null;
		
		 try {
		 	DBPool = DBConnectionManager.getInstance();
		  	connTasa = DBPool.getConnection("tasa");
		 	stmTasa = connTasa.createStatement();
		 } catch (SQLException e) {
		 	// A setup failure hands over whatever was obtained and surfaces as a generic Exception
		 	// without the SQL cause.
		 	Libera.liberabase(DBPool,
		 						"tasa",
		 						connTasa,
		 						stmTasa,
		 						rsTasa,
		 						"Excepcion SQL al cerrar - fexisteCuentaTGI" );
		 	throw new Exception ("Excepción SQL antes de instrucción - fexisteCuentaTGI" );
		 }
		
		try {
			rsTasa = stmTasa.executeQuery( SQL );
			// True when the query returns at least one row.
			ret=rsTasa.next();
		} catch (SQLException e) {
		 	throw new Exception ("Excepción SQL" );
		} finally { 
		 	// Runs on both success and failure, handing the connection, statement and result set
		 	// to Libera.
		 	Libera.liberabase(DBPool,
		 						"tasa",
		 						connTasa,
		 						stmTasa,
		 						rsTasa,
		 						"Excepcion SQL al cerrar") ;
		}
	
		return ret;
	}

}
