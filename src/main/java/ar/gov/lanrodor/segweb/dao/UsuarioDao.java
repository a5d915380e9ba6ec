package ar.gov.lanrodor.segweb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import mcr.seguridadweb.Usuario;
import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

import org.apache.log4j.Logger;

import ar.gov.lanrodor.segweb.util.Constants;

public class UsuarioDao {

	private static Logger log = Logger.getLogger(UsuarioDao.class);
	
	/**
	 * An SQLException is logged and thrown, like any other exception.
	 */
	public static List getAllUsers() throws Exception{

		DBConnectionManager dbConnectionManager = DBConnectionManager.getInstance();
		Connection conn = dbConnectionManager.getConnection(Constants.DATABASE_SEGWEB);	

		ResultSet rs = null;
		PreparedStatement stm = null;
		String sql = "select * from usuarios";
		List lUsers = new ArrayList();
		
		try {
			stm = conn.prepareStatement(sql);
			rs = stm.executeQuery();
			while (rs.next()){
				Usuario u = new Usuario(rs.getInt("uid"), rs.getString("login"), rs.getInt("usuario_oid"), rs.getInt("creador_oid"), rs.getInt("datosusr_oid"), rs.getInt("datoscta_oid"), rs.getInt("autent_oid"));
				lUsers.add(u);
			}
			return lUsers;
		} catch (SQLException e) {
			UsuarioDao.log.error(e.getMessage(), e);
			throw e;
		} finally {
			// The connection, statement and result set are handed back to the pool on every path,
			// including a failed query.
			Libera.liberabase(dbConnectionManager, conn, stm, rs);
		}

	}
	
	/**
	 * Returns null when no row has this uid; a failed query throws its SQLException. Only the
	 * first matching row is mapped.
	 */
	public static Usuario getUserById(int uid) throws Exception{

		DBConnectionManager dbConnectionManager = DBConnectionManager.getInstance();
		Connection conn = dbConnectionManager.getConnection(Constants.DATABASE_SEGWEB);	

		ResultSet rs = null;
		PreparedStatement stm = null;
		String sql = "select * from usuarios where uid= ?";
		Usuario u = null;
		
		try {
			stm = conn.prepareStatement(sql);
			stm.setInt(1,uid);
			rs = stm.executeQuery();
			if(rs != null && rs.next()){
				u = new Usuario(rs.getInt("uid"), rs.getString("login"), rs.getInt("usuario_oid"), rs.getInt("creador_oid"), rs.getInt("datosusr_oid"), rs.getInt("datoscta_oid"), rs.getInt("autent_oid"));
			}
		} catch (SQLException e) {
			UsuarioDao.log.error(e.getMessage(), e);
			throw e;
		} finally {
			Libera.liberabase(dbConnectionManager, conn, stm, rs);
		}
		// Reached only after a normal read; u stays null when no row matched.
		return u;
	}
}
