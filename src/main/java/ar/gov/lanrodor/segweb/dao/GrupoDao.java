package ar.gov.lanrodor.segweb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import mcr.seguridadweb.Grupo;
import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

import org.apache.log4j.Logger;

import ar.gov.lanrodor.segweb.util.Constants;

public class GrupoDao {

	private static Logger log = Logger.getLogger(GrupoDao.class);
	
	/**
	 * Rows become Grupo objects in result-set order. If an SQLException occurs it is logged and
	 * thrown, so an empty list means no rows.
	 */
	public static List getAllGroups() throws Exception{

		// The connection is taken before the try, so if getConnection throws there is nothing to
		// release and the exception reaches the caller.
		DBConnectionManager dbConnectionManager = DBConnectionManager.getInstance();
		Connection conn = dbConnectionManager.getConnection(Constants.DATABASE_SEGWEB);	

		ResultSet rs = null;
		PreparedStatement stm = null;
		String sql = "select * from grupos";
		List lGrupos = new ArrayList();
		
		try {
			stm = conn.prepareStatement(sql);
			rs = stm.executeQuery();
			while (rs.next()){
				Grupo g = new Grupo(rs.getInt("gid"), rs.getInt("grupo_oid"), rs.getString("nomgrupo"), rs.getInt("duenio"));
				lGrupos.add(g);
			}
			return lGrupos;
		} catch (SQLException e) {
			GrupoDao.log.error(e.getMessage(), e);
			throw e;
		} finally {
			// Runs on every return path, so the connection, statement and result set always go
			// back through Libera.
			Libera.liberabase(dbConnectionManager, conn, stm, rs);
		}

	}	
	
	/**
	 * Returns null when no row has this gid; a failed query throws its SQLException. If several
	 * rows match, only the first is used.
	 */
	public static Grupo getGroupById(int gid) throws Exception{

		DBConnectionManager dbConnectionManager = DBConnectionManager.getInstance();
		Connection conn = dbConnectionManager.getConnection(Constants.DATABASE_SEGWEB);	

		ResultSet rs = null;
		PreparedStatement stm = null;
		String sql = "select * from grupos where gid= ?";
		Grupo g = null;
		
		try {
			stm = conn.prepareStatement(sql);
			stm.setInt(1,gid);
			rs = stm.executeQuery();
			if(rs != null && rs.next()){
				g = new Grupo(rs.getInt("gid"), rs.getInt("grupo_oid"), rs.getString("nomgrupo"), rs.getInt("duenio"));
			}
			return g;
		} catch (SQLException e) {
			GrupoDao.log.error(e.getMessage(), e);
			throw e;
		} finally {
			Libera.liberabase(dbConnectionManager, conn, stm, rs);
		}

	}
}
