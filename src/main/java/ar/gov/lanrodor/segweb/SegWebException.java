/*
 * Checked exception that carries a numeric code and a message key, with its text resolved through
 * Messages. A fixed set of shared instances covers the known codes, and getInstance turns any
 * caught exception into one of them. Anything it does not recognise becomes a new instance with
 * code 0.
 */
package ar.gov.lanrodor.segweb;

/**
 * Excepciones iniciadas en la Facade de MCRLogin
 *
 */
public class SegWebException extends Exception{

	private static final long serialVersionUID = 2954776191916713242L;
	
	/**
	 * These constants are single shared objects thrown again and again, so their stack trace is
	 * the one recorded when the class is first loaded.
	 */
	public static final SegWebException USR_INEXISTENTE = new SegWebException(104,"segweb.usuario.inexistente");
	public static final SegWebException LOGIN_INCORR = new SegWebException(65,"segweb.login.incorrecto");
	public static final SegWebException DATOS_INCOMPLETOS = new SegWebException(171,"segweb.datos.incompletos");
	public static final SegWebException USR_DESAHAB = new SegWebException(341,"segweb.usuario.deshabilitado");

	public static final SegWebException USR_NO_LOGEADO = new SegWebException(34,"segweb.usuario.nologeado");
	public static final SegWebException SESION_INVALIDA = new SegWebException(53,"segweb.sesion.invalida");
	public static final SegWebException USR_LOGEADO = new SegWebException(33,"segweb.usuario.logeado");
	
	private int code;

	private String idMessage;
	
	public SegWebException(int code){
		this.code = code;
	}

	/**
	 * The code stays 0 here, so getInstance maps such an instance to the default case.
	 */
	public SegWebException(String message){
		super(message);
	}
	
	private SegWebException(int code, String idRecurso) {
		super(Messages.getString(idRecurso));
		this.idMessage = idRecurso;
		this.code = code;
	}
	
	/**
	 * Obtengo una instancia de segweb exception basada en el codigo de la 
	 * excepcion pasada por parametro.
	 * 
	 * @param e
	 * @return
	 */
	public static SegWebException getInstance( Exception e){
		// A non-SegWebException yields -1 and falls to default. A SegWebException with code 53
		// returns SESION_INVALIDA. Code 33 is not listed, so it also falls to default.
		int codigo = getCodeSW(e);
		switch (codigo){
			case 65 : return LOGIN_INCORR;
			case 171: return DATOS_INCOMPLETOS;
			case 34: return USR_NO_LOGEADO;
			case 53 : return SESION_INVALIDA;
			case 341 : return USR_DESAHAB;
			case 104: return USR_INEXISTENTE;			
			// The default has code 0; its message is resolved from the key, kept as idMessage.
			default : return new SegWebException(0, "segweb.login.nocompletado");
		}
	}
	
	public int getCode() {
		return this.code;
	}

	public int getCodigo() {
		return getCode();
	}
	
	public String getIdMessage() {
		return this.idMessage;
	}
	
	private static int getCodeSW(Exception e){
		if ((e instanceof SegWebException )){
			return ((SegWebException)e).getCode();
		} else {
			return -1;
		}
	}
}
