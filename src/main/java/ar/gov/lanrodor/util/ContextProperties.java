/*
 * Reads string values from the JNDI environment under java:comp/env, creating the InitialContext
 * once and reusing it on later calls.
 */
package ar.gov.lanrodor.util;

import ar.gov.lanrodor.core.MCRSystemException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ContextProperties {

	private static final String INITIAL_CONTEXT = "java:comp/env/";
	private static Context initialContext;
	
	
	private ContextProperties(){}
	

	public static synchronized String getProperty(String property){

		// If creation fails, the field stays null and the next call tries again. Because the
		// method is synchronized, two threads cannot create it at once.
		if(initialContext==null){
			try {				
				initialContext = new InitialContext();
			} catch (NamingException e) {
				throw new MCRSystemException("Error al crear contexto inicial. ",e);
			}
		}
		
		String value = null;		
		try {
			Context context = (Context) initialContext.lookup(INITIAL_CONTEXT);
			value = (String) context.lookup(property);
		} catch (NamingException e) {
			throw new MCRSystemException("Error al obtener valor para: "+property, e);
		}
		
		return value;

	}
	
}
