package ar.gov.lanrodor.core;

/**
 * Excepción de Sistema .
 *
 */

public class MCRSystemException extends RuntimeException{


	private static final long serialVersionUID = 7388021899235110426L;


	/**
	 * Unchecked, so callers such as logout can raise it without declaring it in their throws
	 * clause.
	 */
	public MCRSystemException(){
		super();
	}

	/**
	 * @param mensaje
	 */
	public MCRSystemException(String mensaje) {
		super(mensaje);
	}

	/**
	 * @param mensaje
	 * @param causa
	 */
	public MCRSystemException(String mensaje, Throwable causa) {
		super(mensaje, causa);
	}

	/**
	 * @param causa
	 */
	public MCRSystemException(Throwable causa) {
		super(causa);
	}

}
