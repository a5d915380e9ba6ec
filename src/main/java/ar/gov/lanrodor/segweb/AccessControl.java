package ar.gov.lanrodor.segweb;

import ar.gov.lanrodor.util.StringUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import mcr.seguridadweb.CtrlAcceso;

/**
 * 
 * Clase utilizada para determinar si un usuario dado tiene permisos para acceder
 * a un determinado recurso o no.
 *
 */
public class AccessControl {
	
	public static final String READ = "Read";
	
	/**
	 * Duplicates are ignored. Pages are matched exactly, and file types are matched by extension.
	 */
	private Set fileTypesAllowed = new HashSet();
	private Set pagesAllowed = new HashSet();
	private String module;
	
	public AccessControl(){
		
	}
	
	public void addFileTypeAllowed(String fileType){
		this.fileTypesAllowed.add(fileType);
	}
	
	public void addPageAllowed(String page){
		this.pagesAllowed.add(page);
	}
	
	/**
	 * Indica si el usuario tiene acceso al recurso. El modo de acceso puede ser:
	 * Read (lectura), Modify(modificacion), Delete(eliminar) 
	 * 
	 * @param login
	 * @param recurso
	 * @param modo
	 * @return
	 * @throws SegWebException 
	 */
	public boolean canAccess(MCRLoginFacade login, String recurso, String modo) throws SegWebException{
		// Login is checked before the resource, so a logged-out user gets USR_NO_LOGEADO even for
		// a page or file type that is allowed.
		if (!login.isLogeado()){
			throw SegWebException.USR_NO_LOGEADO;
		}
		
		if (StringUtils.isNullOrEmpty(recurso)){
			throw new IllegalArgumentException("Recurso no valido");
		}
		
		//Revisamos todas las paginas permitidas en el mismo context path de la aplicacion 
		//Hay muy pocas paginas que no pertenecen a una autorizacion especial 
		for (Iterator i=pagesAllowed.iterator(); i.hasNext();){
			String pageAllowed = (String)i.next();
			// Exact, case-sensitive match only. There is no prefix or wildcard matching.
			if (recurso.equals(pageAllowed)){
				return true;
			}
		}
		
		//Revisamos todos los tipos de archivos permitidos
		for (Iterator i=fileTypesAllowed.iterator(); i.hasNext();){
			String extension = (String)i.next();
			// The dot is added here, so file types are registered without it: "css" matches
			// "/img/a.css".
			if (recurso.endsWith("."+extension)){
				return true;
			}
		}
		
		// Nos fijamos por las autorizaciones del usuario
		CtrlAcceso ca = new CtrlAcceso();
		
		try {
			// The module is prepended with no separator. For module "/app" and resource "/x.jsp",
			// the key checked is "/app/x.jsp".
			return ca.canaccess(login.getUid(), module+recurso, modo);
		} catch (Exception e) {
			// Every failure, including a SegWebException, is mapped through getInstance.
			throw SegWebException.getInstance(e);
		} 
	}

	public String getModule() {
		return this.module;
	}
	
	public void setModule(String module) {
		this.module = module;
	}
	

}
