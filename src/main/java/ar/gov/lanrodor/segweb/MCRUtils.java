package ar.gov.lanrodor.segweb;

import ar.gov.lanrodor.segweb.dao.GrupoDao;
import ar.gov.lanrodor.segweb.dao.UsuarioDao;
import ar.gov.lanrodor.util.StringUtils;

import java.util.List;

import mcr.seguridadweb.UsrGrpAdm;

import org.apache.log4j.Logger;

public class MCRUtils {

	private static Logger log = Logger.getLogger("mcr.seguridadweb");
	
	/**
	 * Lista de nombres de usuario de todos los usuarios del sistema 
	 * 
	 * @return
	 */
	public static List getAllUsers()throws Exception{
		// Delegates directly; any DAO error propagates unchanged.
		return UsuarioDao.getAllUsers();
	}
	
	/**
	 * Lista de nombres de grupo de todos los grupos del sistema
	 * 
	 * @return
	 */
	public static List getAllGroups()throws Exception{
		return GrupoDao.getAllGroups();
	}
	
	/**
	 * Indica si el usuario existe
	 * 
	 * @param user
	 * @return
	 * @throws SegWebException 
	 */
    public static boolean existeUsuario(String user) throws SegWebException{
       // Null or empty names are rejected before the server is contacted.
       if (StringUtils.isNullOrEmpty(user)){
   		throw new IllegalArgumentException("Usuario invalido");  		
       }
       boolean existe = false;
   	   UsrGrpAdm adm = new UsrGrpAdm();
	   try {
		   // Any failure goes through getInstance, so errors other than SegWebException become the
		   // generic segweb.login.nocompletado exception.
		   existe = adm.existeusr(user);
	   } catch (Exception e) {
		   log.error(e.getMessage(),e);
		   throw SegWebException.getInstance(e);
	   } 		 
	   return existe;
   }

   /**
    * Indica si el grupo existe
    * 
    * @param grupo
    * @return
	 * @throws SegWebException 
    */
   public static boolean existeGrupo(String grupo) throws SegWebException{
       if (StringUtils.isNullOrEmpty(grupo)){
      		throw new IllegalArgumentException("Grupo invalido");  		
       }
       boolean existe = false;
       UsrGrpAdm adm = new UsrGrpAdm();
       try {
  		   // Same mapping as existeUsuario, but only the exception itself is logged, without a
  		   // separate message.
  		   existe = adm.existegrp(grupo);
  	   } catch (Exception e) {
		   log.error(e);
		   throw SegWebException.getInstance(e);
	   } 
	   return existe;
   }		   
    

    /**
     * Only static helpers, so the class cannot be instantiated.
     */
    private MCRUtils(){
	}

}
