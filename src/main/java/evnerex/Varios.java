/*
 * Static helpers shared by the tramite classes: a numbering counter, state and tramite listings,
 * e-mail recipients for a tramite type, and str2db. str2db turns a Java string into a quoted SQL
 * literal for the statements this package builds by concatenation. The listing helpers rely on
 * BDAccess.consultaBDAL returning a list whose element 0 is a header and whose later elements are
 * one HashMap per row, so they start reading at index 1.
 */
package evnerex;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import mcr.deprecated.BDAccess;
import mcr.deprecated.Fecha;
import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

import org.apache.log4j.Logger;

/*
 * En esta clase estaran ubicadas todos los metodos estaticos que estaran en el
 * backend pero no podran formar parte de la clase de algun objeto.
 * */

public class Varios
{
  private static final Logger log = Logger.getLogger(Varios.class.getName());
  
  /**
   * Returns the stored ult_numero and writes back that value plus one, so a stored 41 yields 41
   * and leaves 42; synchronized only serializes callers inside this JVM, and a missing row throws.
   */
  @Deprecated
  public static synchronized int obtenerUltNro(String tabla, String campo, String valor) throws Exception {
    DBConnectionManager DBPool = null;
    Connection conn = null;
    Statement stm = null;
    ResultSet rs = null;
    int ret = 0;
    try
		{
			DBPool = DBConnectionManager.getInstance();
			conn = DBPool.getConnection("evnerex");
			stm = conn.createStatement();
			String SQL = "select ult_numero from ult_numero where "+
						"nom_tabla='"+tabla+"' and nom_columna='"+campo+"' and clave='"+valor+"'";
			
			rs = stm.executeQuery(SQL);
			if (!rs.next())
			  throw new Exception("Error: no se pudo obtener ï¿½ltimo nï¿½mero - fObtenerUltNro");
			ret = rs.getInt("ult_numero");
			
			SQL = "update ult_numero set ult_numero="+(ret+1)+" where "+
						"nom_tabla='"+tabla+"' and nom_columna='"+campo+"' and clave='"+valor+"'";
			stm.executeUpdate(SQL);
		}
		catch (Exception e)
		{
		    log.error("Excepciï¿½n al ObtenerUltNro: "+e,e);
		    throw e;
		}
		finally
		{
			Libera.liberabase(DBPool, conn, stm, rs);
		}
		log.debug("ultimoNumero a devolver: "+ret);
		return ret;
  }
  
  /**
   * Returns the states allowed for a tramite type, with the header row first.
   */
  public static ArrayList selTramitesPorEstado(int tipo) throws Exception{
	BDAccess bd = new BDAccess();
	String SQL = "select e.cod_estado, e.dsc_estado from estados e, estados_tipotram et "+
					"where et.tipo_tramite="+tipo+" and e.cod_estado=et.cod_estado";
 	return bd.consultaBDAL("evnerex",SQL); 		 	
  }
  
  public static ArrayList listarTramites( int tipo, int cod_est, String colOrden, String orden,
  		    			Fecha fechaDesde, Fecha fechaHasta)
  	throws Exception
  { 	
  			
	BDAccess bd = new BDAccess();
	String SQL = "";
	
	// With both dates null no date filter is added; otherwise each bound that is present is
	// applied inclusively to the state's fecha_hora, and colOrden and orden are appended as given.
	if (fechaDesde == null && fechaHasta == null)
		SQL = "select e.nro_tramite, e.fecha_hora, e.cod_estado, "
			+ "t.tipo_tramite, t.nombre, t.apellido from tramites_web t, estados_tramites e "
			+ "where t.tipo_tramite=" + tipo
			+ " and t.tipo_tramite=e.tipo_tramite"
			+ " and e.cod_estado=" + cod_est 
			+ " and e.nro_tramite=t.nro_tramite "
			+ "order by " + colOrden + " " + orden;
 	else
		SQL = "select e.nro_tramite, e.fecha_hora, e.cod_estado, "
			+ "t.tipo_tramite, t.nombre, t.apellido from tramites_web t, estados_tramites e "
			+ "where t.tipo_tramite=" + tipo
			+ " and t.tipo_tramite=e.tipo_tramite"
			+ " and e.cod_estado=" + cod_est
			+ " and e.nro_tramite=t.nro_tramite"
			+ (fechaDesde == null ? "" : " and e.fecha_hora>=" + fechaDesde.toDB_YtoS())
			+ (fechaHasta == null ? "" : " and e.fecha_hora<=" + fechaHasta.toDB_YtoS())
			+ " order by " + colOrden + " " + orden;
 	
 	ArrayList al = bd.consultaBDAL("evnerex",SQL);

	DBConnectionManager DBPool = null;
	Connection conn = null;
	Statement stm = null;
	ResultSet rs = null;
	
	try
	{
		DBPool = DBConnectionManager.getInstance();
		conn = DBPool.getConnection("evnerex");
		stm = conn.createStatement();
	}
	catch (SQLException e) {
		Libera.liberabase(DBPool,"evnerex",conn, stm, rs, "Excepcion SQL al cerrar - flistarTramites");
		throw new Exception("Excepciï¿½n SQL antes de instrucciï¿½n - flistarTramites: "+e);
	}

  	try
	{ 	
 		Short tt = null;
 		Short ce = null;
	 	Integer nt = null;
	 	// One Fecha is reused for every row; setFecha replaces its value before each query.
	 	Fecha f = new Fecha();
	 	HashMap aux = null;
	 	// se recorre de atras hacia adelante (la fila 0 es la cabecera) y se quitan
	 	// los tramites que tienen un cambio de estado posterior
	 	for (int i=al.size()-1; i>=1; i--)
 		{ 		
 			aux = (HashMap)al.get(i);
 			tt = (Short)aux.get("tipo_tramite");
 			nt = (Integer)aux.get("nro_tramite");
 			ce = (Short)aux.get("cod_estado");
 			
 			Timestamp aux_dateT = (Timestamp)aux.get("fecha_hora");
			f.setFecha(aux_dateT);
				
 			// A later row for the same tramite with a different state means it has moved on from
 			// cod_est, so it is dropped; walking down from the end means a removal only shifts
 			// rows already checked, and index 0, the header, is never examined.
 			SQL = "select * from estados_tramites where tipo_tramite="+tt+
 				" and nro_tramite="+nt+" and fecha_hora>"+f.toDB_YtoS()+" and cod_estado <>"+
 				ce;
 				
 			rs = stm.executeQuery (SQL);
 			if (rs.next())
			{
				al.remove(i);
			}
 		}
 		return al;
 	}
	catch (SQLException e)
	{
		throw new Exception("Excepciï¿½n SQL - flistarTramites: "+e);
	}
	finally
	{
		Libera.liberabase(DBPool,"evnerex",conn, stm, rs, "Excepcion SQL al cerrar - flistarTramites");
	}
 }
  
  
  /**
   * Rows are copied from index 1 on, so with a header and two rows al.size() is 3 and the array
   * holds 2 addresses.
   */
  public static String[] destinatarios(int tipo_tram)
  	throws Exception
  {
 	BDAccess bd = new BDAccess();
	String SQL = "select email from recep_emails where tipo_tramite="+tipo_tram;
 	ArrayList al = bd.consultaBDAL("evnerex",SQL);
 	String[] str = new String[Math.max(al.size()-1, 0)]; // no rows: an empty list, without a header
 	HashMap hm = null;
 	for (int i=0; i<al.size()-1; i++)
 	{
 		hm = (HashMap)al.get(i+1);
 		str[i] = (String)hm.get("email");
 	} 	
 	return str;
  }


  /**
   * Null becomes the bare word null rather than a quoted string, so it can be concatenated
   * straight into insert and update statements.
   */
  public static String str2db(String str)
  {
  	String ret;
  
  	if (str!=null)
  	{
  		// Reemplaza los saltos de linea, que rompian la consulta a la BD
  		str = str.replace('\n','|');
  		str = str.replace('\r',' ');
  		
		// Each single quote is doubled: for a'b a quote is inserted at index 1, j moves onto the
		// original quote and the loop increment steps past it, giving a''b without processing
		// either quote twice.
		StringBuffer escQuotes = new StringBuffer(str);
		for (int j=0; j<escQuotes.length(); j++)
    		if (escQuotes.charAt(j)=='\'')
				escQuotes.insert(j++,'\'');
  		ret = "'"+escQuotes+"'";
	}
	else
		ret = "null";
  	return ret;
  }
  
}
