/*
 * Writes and reads PYME queries in the evnerex database across three tables. Each query has one
 * consultas_pyme row keyed by tipo_tramite and numero, and its texts are split into textos rows.
 * The question is linked to the query through textos_cons and the answer through textos_rta. save
 * inserts the row and every text piece in one transaction, taking a new nro_texto for each piece
 * from UltimoNumero.generar. load reads the row, rejoins each text in nro_texto order and attaches
 * the audit data from OperacionAuditableDAO.
 */
package ar.gov.lanrodor.auditoria;

import ar.gov.lanrodor.core.MCRSystemException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

import org.apache.log4j.Logger;

/**
 * <p>Acceso a datos para consulta Pyme</p>
 */
public class ConsultaPymeDAO
{
	private static Logger log = Logger.getLogger(ConsultaPymeDAO.class.getName());

	/**
	 * The column order must match the idx sequence in save; fecha_rta and fecha_der receive null
	 * when the dates are unset.
	 */
	private static final String saveSql = "insert into consultas_pyme (tipo_tramite, numero, cod_soci, razon_soc, actividad, "
					+ " fecha_rta, fecha_der, derivado) values (?, ?, ?, ?, ?, ?, ?, ?)";

	private static final String loadSql = "select * from consultas_pyme where tipo_tramite = ? and numero = ?";

	private static final String textoSql = "insert into textos (nro_texto, texto) values (?, ?)";

	/**
	 * The question goes to textos_cons and the answer to textos_rta, as in evnerex.Consulta.
	 */
	private static final String[] textoConsRtaSql = {
		"insert into textos_cons (tipo_tramite, numero, nro_texto) values (?, ?, ?)",
		"insert into textos_rta (tipo_tramite, numero, nro_texto) values (?, ?, ?)" };

	/**
	 * Uses the same 0/1 indexing as textoConsRtaSql. Each generar call adds one to the counter, so
	 * ordering by nro_texto returns the pieces in the order they were written.
	 */
	private static final String[] loadTextoSql = {
		"select t.texto from textos t, textos_cons tc where tc.tipo_tramite = ? and tc.numero = ? and t.nro_texto = tc.nro_texto order by tc.nro_texto",
		"select t.texto from textos t, textos_rta tr where tr.tipo_tramite = ? and tr.numero = ? and t.nro_texto = tr.nro_texto order by tr.nro_texto" };

	/**
	 * Inserts the consultas_pyme row and the question and answer texts in 255-character pieces,
	 * in one transaction. The audit record is saved separately, as for ReclamoWebDAO.
	 */
	public void save(ConsultaPyme cp)
	{
		PreparedStatement sps=null;
		DBConnectionManager dbcm=DBConnectionManager.getInstance();
		Connection conn=dbcm.getConnection("evnerex");
		OperacionAuditable oa=cp.getAuditoria();

		try
		{
			conn.setAutoCommit(false);
			sps=conn.prepareStatement(saveSql);
			// idx advances once per placeholder, so the binds follow the column list in saveSql.
			int idx=1;
			sps.setInt(idx++, oa.getTipo());
			sps.setInt(idx++, oa.getNumero());
			sps.setInt(idx++, cp.getCodigoSociedad());
			sps.setString(idx++, cp.getRazonSocial());
			sps.setString(idx++, cp.getActividad());
			sps.setTimestamp(idx++, toTimestamp(cp.getFechaRespuesta()));
			sps.setTimestamp(idx++, toTimestamp(cp.getFechaDerivacion()));
			sps.setString(idx++, cp.getDerivado());
			sps.executeUpdate();
			sps.close();

			// The question is written first, then the answer. If either throws SQLException, the
			// commit is skipped and the row and any pieces already written are rolled back
			// together.
			grabarTexto(conn, oa, cp.getDescripcionConsulta(), 0);
			grabarTexto(conn, oa, cp.getDescripcionRespuesta(), 1);
			conn.commit();
		}
		catch (SQLException e)
		{
			log.error(e.getMessage(), e);
			throw new MCRSystemException(e.getMessage(), e);
		}
		finally
		{
			try {
				// Undoes a failed save; after the commit there is nothing left to undo.
				conn.rollback();
				conn.setAutoCommit(true);
				if(sps!=null) sps.close();
				Libera.liberabase(dbcm, conn, null, null);
			}
			catch (SQLException e)
			{
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * A null Calendar stays null, so an unset date reaches the database as SQL NULL.
	 */
	private static Timestamp toTimestamp(Calendar c)
	{
		return c==null ? null : new Timestamp(c.getTimeInMillis());
	}

	/**
	 * rta indexes textoConsRtaSql: 0 for the question, 1 for the answer. A null text writes
	 * nothing, and so does an empty one, because the loop never runs.
	 */
	private void grabarTexto(Connection conn, OperacionAuditable oa, String texto, int rta) throws SQLException
	{
		if (texto==null) return;
		// Example: a 600-character text gives pieces [0,255), [255,510) and [510,600), so three
		// textos rows and three link rows.
		for (int ini=0; ini<texto.length(); ini+=255)
		{
			// Each piece gets its own number, drawn with clave 0; generar commits its increment
			// itself.
			int nroTexto=UltimoNumero.generar("textos", "nro_texto", 0);
			PreparedStatement ps=conn.prepareStatement(textoSql);
			try {
				ps.setInt(1, nroTexto);
				ps.setString(2, texto.substring(ini, Math.min(ini+255, texto.length())));
				ps.executeUpdate();
			} finally {
				ps.close();
			}
			ps=conn.prepareStatement(textoConsRtaSql[rta]);
			try {
				ps.setInt(1, oa.getTipo());
				ps.setInt(2, oa.getNumero());
				ps.setInt(3, nroTexto);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		}
	}

	/**
	 * Returns null when there is no consultas_pyme row.
	 */
	public ConsultaPyme load(int tipo, int numero)
	{
		PreparedStatement lps=null;
		ResultSet rs=null;
		ConsultaPyme cp=null;
		DBConnectionManager dbcm=DBConnectionManager.getInstance();
		Connection conn=dbcm.getConnection("evnerex");

		try {
			lps=conn.prepareStatement(loadSql);
			lps.setInt(1, tipo);
			lps.setInt(2, numero);
			rs=lps.executeQuery();
			if (rs.next())
			{
				// The object is built with the key-only constructor and filled from the row. The
				// texts and audit data come from further queries while this connection is still
				// open.
				cp=new ConsultaPyme(tipo, numero);
				cp.setCodigoSociedad(rs.getInt("cod_soci"));
				cp.setRazonSocial(rs.getString("razon_soc"));
				cp.setActividad(rs.getString("actividad"));
				cp.setDerivado(rs.getString("derivado"));
				cp.setFechaRespuesta(toCalendar(rs.getTimestamp("fecha_rta")));
				cp.setFechaDerivacion(toCalendar(rs.getTimestamp("fecha_der")));
				cp.setDescripcionConsulta(leerTexto(conn, tipo, numero, 0));
				cp.setDescripcionRespuesta(leerTexto(conn, tipo, numero, 1));
				// OperacionAuditableDAO.load takes its own connection and returns an object even
				// when tramites_web has no row.
				cp.setAuditoria(new OperacionAuditableDAO().load(tipo, numero));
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
		return cp;
	}

	/**
	 * Mirrors toTimestamp: null stays null, and any other value becomes a Calendar in the default
	 * time zone and locale.
	 */
	private static Calendar toCalendar(Timestamp t)
	{
		if (t==null) return null;
		Calendar c=Calendar.getInstance();
		c.setTime(t);
		return c;
	}

	/**
	 * The pieces joined in nro_texto order; null when there are none.
	 */
	private String leerTexto(Connection conn, int tipo, int numero, int rta) throws SQLException
	{
		PreparedStatement ps=conn.prepareStatement(loadTextoSql[rta]);
		try {
			ps.setInt(1, tipo);
			ps.setInt(2, numero);
			ResultSet rs=ps.executeQuery();
			// texto stays null until a row arrives, so zero pieces yield null rather than an empty
			// string.
			StringBuilder texto=null;
			while (rs.next())
			{
				if (texto==null) texto=new StringBuilder();
				texto.append(rs.getString("texto"));
			}
			return texto==null ? null : texto.toString();
		} finally {
			ps.close();
		}
	}
}
