/*
 * Stores and reads the audit record of a web operation in tramites_web, keyed by tipo_tramite and
 * nro_tramite. save inserts the record with a database-side timestamp in one transaction. When
 * tipos_tramite marks the operation type for follow-up, save also inserts a first status row in
 * estados_tramites within the same transaction. load returns an OperacionAuditable for the key and
 * fills the personal and origin fields only when a row exists. Each call takes an evnerex
 * connection from DBConnectionManager and hands it back through Libera.liberabase.
 */
package ar.gov.lanrodor.auditoria;

import ar.gov.lanrodor.core.MCRSystemException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

import org.apache.log4j.Logger;

/**
 * <p>Acceso a datos para operaciones web auditables.</p>
 */
public class OperacionAuditableDAO
{
	private static Logger log = Logger.getLogger(OperacionAuditableDAO.class.getName());
	
	/**
	 * The database sets fecha_hora at insert time, so that column has no placeholder and nine
	 * values are bound.
	 */
	private static final String saveSql =
		"insert into tramites_web " + 
		" (tipo_tramite, nro_tramite, id_objeto, nombre, apellido, direccion, telefono, email, ip, fecha_hora) " + 
		" values (?, ?, ?, ?, ?, ?, ?, ?, ?, CURRENT YEAR TO SECOND)";
	
	private static final String loadSql =
		"select id_objeto, nombre, apellido, direccion, telefono, email, ip " + 
		" from tramites_web " + 
		" where tipo_tramite = ? and nro_tramite = ?";

	/**
	 * The seguimiento flag decides whether save also opens a status history for the operation.
	 */
	private static final String selectSegSql =
		"select seguimiento from tipos_tramite where tipo_tramite = ?";

	/**
	 * fecha_hora again comes from the database clock; save binds the other four columns.
	 */
	private static final String updateSegSql =
		"insert into estados_tramites (tipo_tramite, nro_tramite, fecha_hora, cod_estado, usuario) " + 
			" values (?, ?, CURRENT YEAR TO SECOND, ?, ?)";

    public void save(OperacionAuditable am)
    {
			PreparedStatement sps=null;
			ResultSet rs=null;
			DBConnectionManager dbcm=DBConnectionManager.getInstance();
			Connection conn=dbcm.getConnection("evnerex");
    	
		  try
			{
				// With auto-commit off, the tramites_web insert and the optional status insert are
				// committed together or not at all.
				conn.setAutoCommit(false);
				
		    	sps=conn.prepareStatement(saveSql);
		    	
		    	int idx=1;
					sps.setInt(idx++, am.getTipo()); 
					sps.setInt(idx++, am.getNumero());
		    	sps.setString(idx++, am.getIdObjeto());
		    	sps.setString(idx++, am.getNombre());
		    	sps.setString(idx++, am.getApellido());
		    	sps.setString(idx++, am.getDireccion());
		    	sps.setString(idx++, am.getTelefono());
		    	sps.setString(idx++, am.getEmail());
		    	sps.setString(idx++, am.getIp());
		    	sps.executeUpdate();
		    	sps.close();
		    	
		    	sps=conn.prepareStatement(selectSegSql);
		    	sps.setInt(1, am.getTipo());
		    	rs=sps.executeQuery();
		    	// Requires a tipos_tramite row for the type with a non-null seguimiento value.
		    	rs.next();
		    	
		    	// toUpperCase makes the check case-insensitive, so both "s" and "S" count; any
		    	// other value skips the status row.
		    	boolean tieneSeguimiento = rs.getString("seguimiento").toUpperCase().equals("S");
		    	if (tieneSeguimiento) {
		    		// Closes the select statement before sps is reused. Without follow-up, the
		    		// finally block closes it instead.
		    		sps.close();
		    		sps=conn.prepareStatement(updateSegSql);
		    		idx=1;
		    		sps.setInt(idx++, am.getTipo()); 
		    		sps.setInt(idx++, am.getNumero());
		    		// Every operation saved with follow-up starts its history at state code 1,
		    		// recorded against getIdUsuario.
		    		int codEstado=1;
		    		sps.setInt(idx++, codEstado);
		    		sps.setInt(idx++, am.getIdUsuario());
		    		sps.executeUpdate();
		    		
		    	}
		    	
	    		conn.commit();
			}
		  catch (SQLException e)
			{
				log.error(e.getMessage(), e);
				throw new MCRSystemException(e.getMessage(), e);
			}
			finally
			{
					try 
					{
			  		// Undoes a failed save; after the commit there is nothing left to undo.
			  		conn.rollback();
			  		conn.setAutoCommit(true);
		    	  if(sps!=null) sps.close();
		    	  Libera.liberabase(dbcm, conn, null, rs);    				
					}
					catch (SQLException e)
					{
						log.error(e.getMessage(), e);
					}
			}
    }
    
    /**
     * Never returns null: a missing tramites_web row leaves an object with only tipo and numero
     * set.
     */
    public OperacionAuditable load(int tipo, int numero)
    {
			PreparedStatement lps=null;
			ResultSet rs=null;
			
			OperacionAuditable oa=new OperacionAuditable(tipo, numero);

			DBConnectionManager dbcm=DBConnectionManager.getInstance();
			Connection conn=dbcm.getConnection("evnerex");
			
			try {
				lps=conn.prepareStatement(loadSql);
				
				int idx=1;
				lps.setInt(idx++, tipo);
				lps.setInt(idx++, numero);
				rs=lps.executeQuery();
				if (rs.next())
				{
					oa.setIdObjeto(rs.getString("id_objeto"));
					oa.setNombre(rs.getString("nombre"));
					oa.setApellido(rs.getString("apellido"));
					oa.setDireccion(rs.getString("direccion"));
					oa.setTelefono(rs.getString("telefono"));
					oa.setEmail(rs.getString("email"));
					oa.setIp(rs.getString("ip"));
				}
				}
		  catch (SQLException e)
			{
				log.error(e.getMessage(), e);
				throw new MCRSystemException(e.getMessage(), e);
			}
			finally
			{
				try {
					if(lps!=null) lps.close();
					Libera.liberabase(dbcm, conn, null, rs);    				
				}
				catch (SQLException e)
				{
					log.error(e.getMessage(), e);
				}
			}    	
			
			return oa;
    }
    
}
