/*
 * Writes and reads taxpayer claims in the reclamos table of the evnerex database. Rows are keyed
 * by tipo_tramite and numero, taken from the claim's OperacionAuditable. save binds every field of
 * the claim into one insert. load first fetches the audit record through OperacionAuditableDAO on
 * its own connection, then reads the reclamos row. load always returns an object, even when
 * neither table has a row for the key.
 */
package ar.gov.lanrodor.auditoria;

import ar.gov.lanrodor.core.MCRSystemException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

import org.apache.log4j.Logger;

/**
 * <p>Acceso a datos para reclamos web</p>
 */
public class ReclamoWebDAO {
	private static Logger log = Logger.getLogger(ReclamoWebDAO.class.getName());
	
	/**
	 * save binds the fourteen placeholders in exactly this column order.
	 */
	private static final String saveSql = "insert into reclamos (tipo_tramite, numero, tributo, sistema, cuenta, anio, periodo, ajuste, " 
					+ " fecha_pago, imp_pagado, nombre_banco, observ, cod_rta, respuesta_variable) "
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
	private static final String loadSql = "select * from reclamos where tipo_tramite = ? and numero = ?";
	
	public void save(ReclamoWeb rw)
	{
		PreparedStatement sps=null;
		ResultSet rs=null;
		DBConnectionManager dbcm=DBConnectionManager.getInstance();
		Connection conn=dbcm.getConnection("evnerex");

		OperacionAuditable oa=rw.getAuditoria();
		
		try
		{
			// This is a single insert with no explicit commit, so whether it persists follows the
			// connection's auto-commit setting.
			sps=conn.prepareStatement(saveSql);
			
			int idx=1;
			sps.setInt(idx++, oa.getTipo());
			sps.setInt(idx++, oa.getNumero());
			sps.setString(idx++, rw.getTributo());
			sps.setInt(idx++, rw.getSistema());
			sps.setString(idx++, rw.getCuenta());
			sps.setInt(idx++, rw.getAnio());
			sps.setInt(idx++, rw.getPeriodo());
			sps.setInt(idx++, rw.getAjuste());
			// fecha_pago is bound as an SQL DATE. A null fechaPago throws NullPointerException
			// before executeUpdate runs.
			sps.setDate(idx++, new Date(rw.getFechaPago().getTimeInMillis()));
			sps.setDouble(idx++, rw.getImportePagado());
			sps.setString(idx++, rw.getBanco());
			sps.setString(idx++, rw.getObservacion());
			sps.setString(idx++, rw.getCodigoRespuesta());
			sps.setString(idx++, rw.getRespuestaVariable());
			sps.executeUpdate();
		}
		catch (SQLException e)
		{
			log.error(e.getMessage(), e);
			throw new MCRSystemException(e.getMessage(), e);
		}
		finally
		{
			try {
				if(sps!=null) sps.close();
				Libera.liberabase(dbcm, conn, null, rs);    				
			}
			catch (SQLException e)
			{
				log.error(e.getMessage(), e);
			}
		}	
	}
	
	public ReclamoWeb load(int tipo, int numero)
	{
		PreparedStatement lps=null;
		ResultSet rs=null;
		ReclamoWeb rw=new ReclamoWeb(tipo, numero);
		
		OperacionAuditableDAO oad=new OperacionAuditableDAO();
		// The audit data is loaded first, through a separate call that opens and releases its own
		// connection.
		OperacionAuditable oa=oad.load(tipo, numero);
		
		rw.setAuditoria(oa);

		DBConnectionManager dbcm=DBConnectionManager.getInstance();
		Connection conn=dbcm.getConnection("evnerex");
		
		try {
			lps=conn.prepareStatement(loadSql);
			
			int idx=1;
			lps.setInt(idx++, tipo);
			lps.setInt(idx++, numero);
			rs=lps.executeQuery();
			// Without a reclamos row, the fields keep their defaults: nulls, zeros and 0.0.
			if (rs.next())
			{
				rw.setTributo(rs.getString("tributo"));
				rw.setSistema(rs.getInt("sistema"));
				rw.setCuenta(rs.getString("cuenta"));
				rw.setAnio(rs.getInt("anio"));
				rw.setPeriodo(rs.getInt("periodo"));
				rw.setAjuste(rs.getInt("ajuste"));
				// fecha_pago is rebuilt as a Calendar in the default time zone.
				Calendar fechaPago=Calendar.getInstance();
				fechaPago.setTime(rs.getDate("fecha_pago"));
				rw.setFechaPago(fechaPago);
				rw.setImportePagado(rs.getDouble("imp_pagado"));
				rw.setBanco(rs.getString("nombre_banco"));
				rw.setObservacion(rs.getString("observ"));
				rw.setCodigoRespuesta(rs.getString("cod_rta"));
				rw.setRespuestaVariable(rs.getString("respuesta_variable"));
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

		return rw;
	}
}
