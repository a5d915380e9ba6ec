/*
 * Holds the pool name that GrupoDao and UsuarioDao pass to DBConnectionManager.getConnection.
 */
package ar.gov.lanrodor.segweb.util;

public class Constants {

	public static final String DATABASE_SEGWEB = "seguridadwebdb";
	
}
