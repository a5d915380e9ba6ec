package ar.gov.lanrodor.segweb;

import ar.gov.lanrodor.core.MCRSystemException;
import ar.gov.lanrodor.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mcr.seguridadweb.Autent;
import mcr.seguridadweb.Grupo;
import mcr.seguridadweb.MAutent;
import mcr.seguridadweb.TokenAutent;
import mcr.seguridadweb.UsrGrpAdm;
import mcr.seguridadweb.Usuario;

import org.apache.log4j.Logger;

/**
 * Facade del logeo de usuarios. Esta clase proporciona acceso a la seguridad web
 * del logeo, chequeo de autenticacion y afiliacion de usuarios a determinados
 * grupos.
 * 
 *  
 */
public final class MCRLoginFacade implements MCRLogin {

  /**
   * Same logger name as MCRUtils, so both write to one category.
   */
  private static Logger log = Logger.getLogger("mcr.seguridadweb");

  private String user;

  /**
   * idSession and uid are set together on login and cleared together on logout. isLogeado needs
   * both to be non-null.
   */
  private String idSession;

  private Integer uid;

  /**
   * Filled on the first getGrupos call and cleared on logout, so the next login reloads it.
   */
  private List grupos;

  /**
   * Constructor.
   * 
   * @param user
   *          El nombre del usuario.
   * @throws SegWebException 
   */
  public MCRLoginFacade(String user) throws SegWebException {
    if (StringUtils.isNullOrEmpty(user)) {
      throw new IllegalArgumentException("El usuario no puede ser nulo o vacio");
    }

    this.user = user;
    
    log.info("Creando MCRLoginFacade para el usuario "+this.user);
  }

  /**
   * Logeo el usuario.
   */
  public void login( String password, String idSession ) throws SegWebException {

  	if (StringUtils.isNullOrEmpty(password)){
  		throw new IllegalArgumentException("La contraseï¿½a es invalida");
  	}
  	
  	if (StringUtils.isNullOrEmpty(idSession)){
  		throw new IllegalArgumentException("El id de sesiï¿½n es incorrecto");
  	}
  	
  	//Si el usuario ya se encuentra logeado lanzamos error de usuario logeado
  	if (idSession.equals(this.idSession)){
  		// Only the same session id counts as already logged in. A login with a different id goes
  		// ahead and replaces the stored session.
  		log.warn("Usuario logeado");
  		throw SegWebException.USR_LOGEADO;
  	}
    
    int uid;
    try {
    	//Creamos un objeto de la clase UsrGrpAdm que es el que se encarga de la autenticacion
    	//del usuario
        UsrGrpAdm uga = new UsrGrpAdm();
        
        TokenAutent tokenAutent = new TokenAutent(password,0,false);
        
        //se establece el uid
        uid = uga.uid(user);
        
        //Se hace login con el uid, el token de autenticacion creado de la password del usuario
        //y de la session.
		uga.login(uid, tokenAutent, idSession);
	} catch (Exception e) {
		log.error(e.getMessage(),e);
		throw SegWebException.getInstance(e);
	} 
	
	
	// State is stored only after the remote login succeeds. If it fails, any previous session
	// stays as it was.
	this.idSession = idSession;
	this.uid = new Integer(uid);
	
	log.info("Login exitoso");
  }

  /**
   * Deslogueo el usuario.
   * @param idSession
   */
  public void logout( String idSession ) throws SegWebException {

	// Checked before the argument, so a logged-out caller gets USR_NO_LOGEADO even when idSession
	// is null.
	verificarUsuarioLogeado();
	
  	if (StringUtils.isNullOrEmpty(idSession)){
  		throw new IllegalArgumentException();
  	}
  	
  	if (!idSession.equals(this.idSession)){
  		log.warn("Session invalida");
  		throw SegWebException.SESION_INVALIDA;
  	}
  	
    try {
        UsrGrpAdm uga = new UsrGrpAdm();
        // The user logs itself out, so uid is passed as both the acting and the target user.
        uga.logout(uid, uid, idSession);
	} catch (Exception e) {
		log.error(e.getMessage(),e);
		// Unlike the other methods, a failed remote logout surfaces as the unchecked
		// MCRSystemException.
		throw new MCRSystemException(e.getMessage(),e);
	} finally {
		// Cleared in finally, so this object is logged out even when the remote logout fails.
		this.idSession = null;
		this.uid = null;
		this.grupos = null;
	}
	
	log.info("Logout exitoso");
  }

  /**
   * Cambio la clave del usuario.
   * 
   * @param newPassword
   *          La nueva password
   */
  public void changePasswd( String newPassword, String idSession ) throws SegWebException {

	verificarUsuarioLogeado();
  	if (StringUtils.isNullOrEmpty(newPassword)){
  		throw new IllegalArgumentException("Contraseï¿½a nueva invalida");
  	}
  	
  	if (StringUtils.isNullOrEmpty(idSession)){
  		throw new IllegalArgumentException("idSession invalida");
  	}
  	
  	try {
  		TokenAutent toa = new TokenAutent(newPassword, 0, false);
		Autent aut = new Autent(toa, new MAutent());
        UsrGrpAdm uga = new UsrGrpAdm();
        // A user changes its own credential, so uid is passed as both the acting and the target
        // user.
        uga.chauth(uid, uid, aut);
	} catch (Exception e) {
		log.error(e.getMessage(),e);
		throw SegWebException.getInstance(e);
	} 
	
	log.info("Cambio de contraseï¿½a exitoso");
  }

  /**
   * Indica si pertenece al grupo.
   * 
   * @param grupo
   *          El nombre del grupo.
   * 
   * @return true si pertenece al grupo, false si no pertenece o bien no
   *         existe en el sistema.
   */
  public boolean perteneceGrupo( String grupo ) throws SegWebException {
	verificarUsuarioLogeado();

	if (StringUtils.isNullOrEmpty(grupo)){
		throw new IllegalArgumentException("Grupo invalido");
	}
	
    boolean ret = false;
	UsrGrpAdm uga = new UsrGrpAdm();

	try {
		Grupo g1 = new Grupo(grupo);
		Usuario u1 = new Usuario(uid.intValue(),'U');

		// Le pregunto al servidor si el usuario pertenece al grupo
		ret = uga.perteneceusr(u1, g1);
		
	} catch (Exception e) {
		throw new SegWebException("");
	} 

	return ret;

  }

  /**
   * Me devuelve la lista de grupos al que pertenece el usuario.
   * 
   * @return Un Lista con los nombres de los grupos al que pertenece el usuario.
   */
  public List getGrupos()throws SegWebException{
	  verificarUsuarioLogeado();
	  
	  // After the first successful load, the same list object is returned until logout.
	  if (grupos==null){

	      try {
		     grupos = new ArrayList();
		     UsrGrpAdm uga = new UsrGrpAdm();
		     // Walks every group in the system and asks about membership for each one, so this
		     // makes one server call per existing group. Keys are Integer ids and values are
		     // names.
		     Collection col = uga.grupos().entrySet();
		     Usuario u1 = new Usuario(this.getUid().intValue(),'U');
		     for (Iterator i = col.iterator(); i.hasNext();) {
		          Map.Entry entry = (Map.Entry) i.next();
			      Integer idGrupo = (Integer)entry.getKey();
			      Grupo g1 = new Grupo(idGrupo.intValue());
			      if (uga.perteneceusr(u1, g1)){
			          // Names are trimmed before they are returned.
			          String value = ((String)entry.getValue()).trim();
			          grupos.add(value);
			      }
			   }
		  }catch(Exception e){
		      log.error(e.getMessage(),e);
		      grupos = null; // a partial list is not kept; the next call loads it again
		      throw SegWebException.getInstance(e);
		  }
	  }
      return grupos;
}

  /**
   * Obtengo el uid del login del usuario.
   * 
   * @return El uid del usuario.
   */
  public Integer getUid() throws SegWebException{
    verificarUsuarioLogeado();
    return uid;
  }

  /**
   * Obtengo el nombre del login.
   * 
   * @return El nombre del login.
   */
  public String getLoginUsuario() throws SegWebException{
    // Needs no login, since it only returns the name given to the constructor.
    return user;
  }

  /**
   * Obtengo el nombre del usuario
   * 
   * @return nombre del usuario.
   */
  public String getNomUsuario() throws SegWebException{
    return getNombreUsuario();
  }

  /**
   * Obtengo el nombre del usuario
   * 
   * @return nombre del usuario.
   */
  public String getNombreUsuario() throws SegWebException{

	// Looked up by login name, so this works without a login. A null name becomes "".
	String nombre = "";
	
	try {
	    //Cargamos a los datos del usuario basados en su login 
		Usuario usr1 = new Usuario(user);
	    String nom = usr1.datosusr().nombres;
	    if (nom != null){
	       nombre = nom.trim();
	    }
		return nombre;
	} catch (Exception e) {
		log.error(e.getMessage(),e);
		throw SegWebException.getInstance(e);
	} 
  }


  /**
   * Obtengo el apellido del usuario .
   * 
   * @return El apellido del usuario.
   */
  public String getApellUsuario() throws SegWebException{
    return getApellidoUsuario();	  
  }

  /**
   * Obtengo el apellido del usuario .
   * 
   * @return El apellido del usuario.
   */
  public String getApellidoUsuario() throws SegWebException{
    // Looked up by login name, so this works without a login. A null surname becomes "".
    String apellido = "";
    
	try {
		//Cargamos a los datos del usuario basados en su login 
	   Usuario usr1 = new Usuario(user);
	   String apell = usr1.datosusr().apellido;
	   if (apell != null){
	       apellido = apell.trim();
	   }
	   
	   return apellido;
	   
	} catch (Exception e) {
		log.error(e.getMessage(),e);
		throw SegWebException.getInstance(e);
	} 
  }

  private void verificarUsuarioLogeado()throws SegWebException{
	if (!isLogeado()){
		log.warn("Usuario no logeado");
		throw SegWebException.USR_NO_LOGEADO;
	}
  }
  
  /**
   * Indica si el usuario esta logeado.
   * 
   * @return true si esta logeado, false en caso contrario.
   */
  public boolean isLogeado() throws SegWebException{
      // Both fields come from login, so either one being null means the user is not logged in.
      if (idSession!=null && uid!=null){
    	  return true;
      }

      return false;
  }

}
