package ar.gov.lanrodor.segweb;

import java.util.List;

/**
 * MCRLoginFacade implements this interface, and adds the getNomUsuario and getApellUsuario
 * aliases.
 */
public interface MCRLogin {

  /**
   * Logeo el usuario.
   */
  public abstract void login(String password, String idSession) throws SegWebException;

  /**
   * Deslogueo el usuario.
   * @param idSession
   */
  public abstract void logout(String idSession)throws SegWebException;

  /**
   * Cambio la clave del usuario.
   * 
   * @param newPassword
   *          La nueva password
   */
  public abstract void changePasswd(String newPassword, String idSession)throws SegWebException;

  /**
   * Indica si pertenece al grupo.
   * 
   * @param grupo
   *          El nombre del grupo.
   * 
   * @return true si pertenece al grupo, false si no pertenece o bien no
   *         existe en el sistema.
   */
  public abstract boolean perteneceGrupo(String grupo)throws SegWebException;

  /**
   * In the facade this returns group names, loaded once per login and cached.
   */
  public abstract List getGrupos()throws SegWebException;

  /**
   * Obtengo el uid del login del usuario.
   * 
   * @return El uid del usuario.
   */
  public abstract Integer getUid()throws SegWebException;

  /**
   * Obtengo el nombre del login.
   * 
   * @return El nombre del login.
   */
  public abstract String getLoginUsuario()throws SegWebException;

  /**
   * Obtengo el nombre del usuario
   * 
   * @return nombre del usuario.
   */
  public abstract String getNombreUsuario()throws SegWebException;

  /**
   * Obtengo el apellido del usuario.
   * 
   * @return El apellido del usuario.
   */
  public abstract String getApellidoUsuario()throws SegWebException;

  /**
   * Indica si el usuario esta logeado.
   * 
   * @return true si esta logeado, false en caso contrario.
   */
  public abstract boolean isLogeado()throws SegWebException;

}
