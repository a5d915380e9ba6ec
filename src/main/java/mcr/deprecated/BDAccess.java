package mcr.deprecated;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import mcr.seguridadweb.Transaction;
import mcr.utils.pool.DBConnectionManager;

import org.apache.log4j.Logger;

/**
	Interfaz de acceso a bases de datos
	<PRE>
 	bd   * es el codigo interno de la base que se quiere acceder
 	sql  * es la consulta sql o la actualizacion deseada
 	</PRE>
*/
public class BDAccess {

	/** DBConnectionManager */
	private DBConnectionManager DBCM;

	/** ResultSetTransformer */
	private RsTransform rstransform = new RsTransform();

	/** Para logging */
	private static final Logger log = Logger.getLogger (BDAccess.class.getName());

	/**
	 * Queries to given data source.
	 * @param bd	The data source code in the DBConnectionManager
	 * @param sql 	The SQL query
	 * @return 		Resulting query (Iterator)
	 */
	public Iterator consultaBD (String bd, String sql) throws Exception{
		ArrayList lista = consultaBDAL(bd, sql);
		if (lista != null)
			return lista.iterator();
		else
			return null;
		}

	/**
	 * Queries to given data source.
	 * @param bd	The data source code in the DBConnectionManager
	 * @param sql 	The SQL query
	 * @return 		Resulting query (ArrayList)
	 */
	public ArrayList consultaBDAL (String bd, String sql) throws Exception {

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList resultado = null;

		try{
			// Get DataSource
			DBCM = DBConnectionManager.getInstance();
			// Create connection
			conn = DBCM.getConnection(bd);
			// Create statement
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			// Execute query
			rs = stmt.executeQuery(sql);
			// Transform the result
			resultado = rstransform.getRsArrayList( rs );
		}catch (SQLException e){
			log.error(e.getMessage(), e);
			throw e;
		}finally {
			// Clean-up environment
			if(rs		!= null){rs.close();}
			if(stmt != null){ stmt.close(); }
			if(conn != null){ DBCM.freeConnection(bd, conn); }
		}
		return resultado;
	}

	/**
	 * Modifies data in the given data source
	 * @param bd	The data source code in the DBConnectionManager
	 * @param sql 	The SQL query
	 * @return 		true if query is executed, false if error happened
	 */
	public boolean modificaBD(String bd, String sql) throws Exception {

		log.debug("MODIFICA BD bd = "+bd+" sql = "+sql);
		Connection conn = null;
		Statement stmt = null;
		Transaction tran = null;
		boolean in_transaction = false;

		try{
			// Get DataSource
			DBCM = DBConnectionManager.getInstance();
			// Create connection
			conn = DBCM.getConnection(bd);
			// Create statement
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			// Start transaction
			tran = new Transaction();
			tran.begin(conn);
			in_transaction = true;
			log.debug("despues de tran.begin()");
			// Execute query
			stmt.executeUpdate(sql);
			// Transaction commit
			log.debug("antes del commit");
			tran.commit();
			in_transaction = false;

		}catch (Exception e){
			log.debug("en el catch in_transaction="+in_transaction);
			if (in_transaction) { tran.rollback(); }
			return false;
		}finally {
			// Clean-up environment
			if(stmt != null){ stmt.close(); }
			if(conn != null){ DBCM.freeConnection(bd, conn); }
		}
		return true;
	}

	/**
	 * Modifies data in the given data source in a single transaction, rolled back on error.
	 * @param bd	The data source code in the DBConnectionManager
	 * @param sql 	The SQL sentences
	 * @return 		true if query is executed, false if error happened
	 */
	public boolean modificaVariosBD(String bd, String[] sql) throws Exception {

		log.debug("MODIFICA BD bd = "+bd+" sql = "+sql);
		Connection conn = null;
		Statement stmt = null;
		Transaction tran = null;
		boolean in_transaction = false;

		try{
			// Get DataSource
			DBCM = DBConnectionManager.getInstance();
			// Create connection
			conn = DBCM.getConnection(bd);
			// Create statement
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			// Start transaction
			tran = new Transaction();
			tran.begin(conn);
			in_transaction = true;
			log.debug("despues de tran.begin()");
			// Execute query
			for (int i = 0; i < sql.length; i++){
				log.debug("sql["+i+"] = "+sql[i]);
				stmt.executeUpdate(sql[i]);
			}
			// Transaction commit
			log.debug("antes del commit");
			tran.commit();
			in_transaction = false;
		}catch (Exception e){
			log.debug("en el catch in_transaction = "+in_transaction);
			log.debug("exception = "+e);
			if (in_transaction) { tran.rollback(); }
			return false;
		}finally {
			// Clean-up environment
			if(stmt != null)	{ stmt.close(); }
			if(conn != null)	{ DBCM.freeConnection(bd, conn);}
		}
		return true;
	}

	/**
	 * Reads a counter with the given query and increments it with the given update
	 * @param bd	The data source code in the DBConnectionManager
	 * @param query 	The SQL query
	 * @param update 	The SQL update, with the new and the old value as parameters
	 * @param campo 	The counter column
	 * @return		Result of the query (Iterator); a failed query or update throws
	 */
	public Iterator modificaSynchBD(String bd, String query, String update, String campo) throws Exception{

		log.debug("MODIFICA BD bd = "+bd+" query = "+query+" update = "+update);
		Connection conn = null;
		PreparedStatement qps = null;
		Transaction tran = null;
		boolean in_transaction = false;
		ArrayList resultado = null;
		Iterator i = null;

		try{
			// Get DataSource
			DBCM = DBConnectionManager.getInstance();
			// Create connection
			conn = DBCM.getConnection(bd);
			// Create PreparedStatement
			qps = conn.prepareStatement(query,
																	ResultSet.TYPE_SCROLL_INSENSITIVE,
																	ResultSet.CONCUR_READ_ONLY);
			// Start transaction
			tran = new Transaction();
			tran.begin(conn);
			in_transaction = true;
			log.debug("despues de tran.begin()");
			// Execute query
			for (;;){
				int hiInt;
				try{
					if (qps.isClosed()) qps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY); // a retry reads again
					ResultSet rs = qps.executeQuery();
					rs.next();
					hiInt = rs.getInt(campo);
					resultado = rstransform.getRsArrayList( rs );
					rs.close();
				} catch (SQLException sqle){
					throw sqle;
				} finally {
					qps.close();
				}
				// Execute update
				PreparedStatement ups = conn.prepareStatement(update);
				int rows;
				try{
					ups.setInt(1, hiInt+1);
					ups.setInt(2, hiInt);
					rows = ups.executeUpdate();
				} catch (SQLException sqle){
					throw sqle;
				} finally {
					ups.close();
				}
				// Check for race condition
				if (rows != 0)
					break;
			}
			// Transaction commit
			log.debug("antes del commit");
			tran.commit();
			in_transaction = false;

		}catch (Exception e){
			log.debug("en el catch in_transaction = "+in_transaction);
			log.debug("exception = "+e);
			if (in_transaction) { tran.rollback(); }
			throw e;
		}finally {
			// Clean-up environment
			if(conn != null){ DBCM.freeConnection(bd, conn); }
		}
		if (resultado !=null){
			i = resultado.iterator();
			}
		return i;
	}

	/**
	 * Returns an instance of the DBConnectionManager
	 * @return
	 */
	public DBConnectionManager getInstance() throws Exception {
	return DBConnectionManager.getInstance();
	}
	
	/**
	 * Queries to given data source.
	 * @param	bd 		Data source ID
	 * @param	sql 	SQL sentence
	 * @return 			Result and MetaData in a HashMap
	 */
	public HashMap consultaBDFull(String bd, String sql) throws Exception{
		
		DBConnectionManager DBCM = null;
		ResultSetMetaData rsmt = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList resultado = null;  
		HashMap full = new HashMap();
	
		try{
			DBCM = DBConnectionManager.getInstance();
			conn = DBCM.getConnection(bd);
			// Create statement
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			log.debug("Creo bien la conexion.");
			// Execute query
			rs = stmt.executeQuery(sql);
			log.debug("Ejecuto bien la consulta.");
			// Transform the result
			rsmt = rs.getMetaData();
			resultado = rstransform.getRsArrayList(rs);
			full.put("result", resultado);
			full.put("meta_data", rsmt);
	
			}catch (SQLException e2) {
				// Clean-up environment
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					DBCM.freeConnection(bd, conn);
					conn = null; // finally must not free it again
				}
				log.debug("Error al ejecutar la consulta. "+ e2);
				throw e2;
			} finally {
				// Clean-up environment
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					DBCM.freeConnection(bd, conn);
				}
			}
			return full;
	}
}
