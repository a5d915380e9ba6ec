/*
 * Turns a JDBC connection's autocommit off for one unit of work and restores it on commit or
 * rollback. begin records whether autocommit was on, and only in that case do commit and rollback
 * touch the connection. When begin finds autocommit already off, commit does nothing, leaving the
 * work to whoever turned it off.
 */
package mcr.seguridadweb;

import ar.gov.lanrodor.core.MCRSystemException;

import java.sql.Connection;
import java.sql.SQLException;

import mcr.utils.exceptions.RolledBackException;

import org.apache.log4j.Logger;

public class Transaction {

	private static Logger logger = Logger.getLogger("mcr.seguridadweb");
	private Connection conexion;
	private boolean termina;

	public Transaction begin(Connection con) {
		logger.debug("Comienzo");
		conexion=con;
		try{
			termina=conexion.getAutoCommit();
			logger.debug("Begin: el autocommit es "+termina+"\n");
			if(termina==true) {conexion.setAutoCommit(false);}
		}
		catch (SQLException sqlE){
			logger.error(sqlE.getMessage(), sqlE);
			throw new MCRSystemException("Error code 4", sqlE);
		}
		logger.debug("Sale del metodo begin");
		return this;
	}

	public Transaction commit() {
		logger.debug("Termina ="+termina+"\n");
		try{
			if(termina==true){
				conexion.commit();
				conexion.setAutoCommit(true);
			}
		}
		catch (SQLException sqlE){
			logger.error(sqlE.getMessage(), sqlE);
			throw new MCRSystemException("Error code 5", sqlE);
		}
		logger.debug("Sale del metodo commit");
		return this;
	}


	public Transaction rollback() throws RolledBackException {
		logger.debug("Termina ="+termina+"\n");
		// When begin found autocommit already off, nothing is undone here; RolledBackException
		// tells the caller that this rollback had no effect.
		if(termina==true){
			try{
				conexion.rollback();
				conexion.setAutoCommit(true);
			}
			catch (SQLException sqlE){
				logger.error(sqlE.getMessage(), sqlE);
				throw new MCRSystemException("Error code 6", sqlE);
			}
		}
		else{
			logger.warn("NO TERMINA");
			throw new RolledBackException();
		 }
		return this;
	}
}
