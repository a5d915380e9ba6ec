package mcr.utils.pool;

import ar.gov.lanrodor.core.MCRSystemException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Hands out connections from DataSources looked up by JNDI name, sharing one InitialContext for
 * the whole process.
 */
public class DBConnectionManager {
	private static DBConnectionManager instance = null; // The single instance

	private static Logger log = Logger.getLogger(DBConnectionManager.class
			.getName());

	private Context initContext = null;

	/**
	 * Returns the single instance, creating one if it's the first time this
	 * method is called.
	 * 
	 * @return DBConnectionManager The single instance.
	 */
	public synchronized static DBConnectionManager getInstance() {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (instance == null) {
			log.debug("Creando nueva instancia del pool.");
			instance = new DBConnectionManager();
		} else {
			log.debug("Devolviendo instancia ya creada.");
		}
		return instance;
	}

	/**
	 * A private constructor since this is a Singleton
	 */
	private DBConnectionManager() {
		try {
			initContext = new InitialContext();
		} catch (NamingException e) {
			log.error("No se pudo crear InitialContext", e);
			// The failure escapes getInstance before instance is assigned, so instance stays null
			// and the next call tries again.
			throw new MCRSystemException(e.getMessage(), e);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		log.info("----------- Se llama al finalize !! -----------");
		try {
			initContext.close();
		} catch (NamingException e) {
			log.error(e.getMessage(), e);
			throw new MCRSystemException(e.getMessage(), e);
		}
		super.finalize();
	}

	/*
	 * Free the connection object; the name is ignored.
	 * @param name @param con
	 */
	public synchronized void freeConnection(String name, Connection con)
			throws Exception {
		freeConnection(con);
	}

	/*
	 * Free the connection object by closing it.
	 * @param con
	 */
	public synchronized static void freeConnection(Connection con) {
		// Closing is the only release step; a close failure is logged and rethrown unchecked.
		try {
			con.close();
		} catch (SQLException sqle) {
			log.error(sqle.getMessage(), sqle);
			throw new MCRSystemException(sqle.getMessage(), sqle);
		}

	}

	/*
	 * Obtain a DB Connection from DataSource
	 * @param name @return
	 */
	public synchronized Connection getConnection(String name) {
		Connection conn = null;
		Context context = null;
		DataSource datasource = null;

		try {
			// Names are resolved under java:comp/env, so getConnection("evnerex") looks up
			// "java:comp/env/ds/evnerex".
			context = (Context) initContext.lookup("java:comp/env");
		} catch (NamingException ne) {
			log.error(ne.getMessage(), ne);
			throw new MCRSystemException(ne.getMessage(), ne);
		}

		try {
			datasource = (DataSource) context.lookup("ds/" + name);
		} catch (NamingException ne) {
			String str = "Error al buscar el datasource \"" + name + "\".  "
					+ ne.getMessage();
			log.error(str, ne);
			throw new MCRSystemException(ne.getMessage(), ne);
		}

		try {
			conn = datasource.getConnection();
		} catch (SQLException sqlexc) {
			log.error(sqlexc.getMessage(), sqlexc);
			throw new MCRSystemException(sqlexc.getMessage(), sqlexc);
		}

		return conn;
	}

}
