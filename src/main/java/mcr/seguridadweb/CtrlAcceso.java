/*
 * Decides whether a user may Read, Write or ReadWrite a protected object. It looks the object up
 * by description in the ctrlacceso table, builds an AccessInfo from its ai_oid and checks that
 * record's ACL for the user, the groups the user belongs to and a shared public user (uid 1). It
 * also checks whether an object exists, lists all registered descriptions, registers new objects
 * for an authorised executor, and lists the objects whose ACL names a given group. Each database
 * method borrows a pooled connection to "seguridadwebdb" and releases it through Libera.liberabase
 * on every exit path.
 */
package mcr.seguridadweb;

import ar.gov.lanrodor.core.MCRSystemException;
import ar.gov.lanrodor.segweb.SegWebException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

public class CtrlAcceso  {

  private static final String DATABASE_SEGWEB = "seguridadwebdb";
  /**
   * Uid of the public user whose grants apply to everyone, both directly on the ACL and through
   * group membership in pertenece.
   */
  private static final int uidPublico = 1;
  /**
   * Shared by all instances and built lazily by getPublico.
   */
  private static Usuario publico;

  /**
   * Synchronized on the instance only, so separate CtrlAcceso objects can run checks at the same
   * time.
   */
  public synchronized boolean canaccess(int uid,String object_desc,String op)
												throws Exception {

	// Throws if no ctrlacceso row matches object_desc, so an unregistered object is an error here,
	// not a denial.
	AccessInfo ai=accessinfo(object_desc);
	Usuario u=new Usuario(uid,'U');
	ACL acl=ai.getAcl();
	// An owner grant, whether to the user, to the public user or through an owner group, satisfies
	// every operation; otherwise a matching reader grant or writer grant is needed.
	if (op.equals("Read")) {
	    if (!pertenece(acl.grpreaders(),u) && !acl.isusrreader(u) && !acl.isusrreader(getPublico()) &&
		!acl.isusrowner(u)  && !acl.isusrowner(getPublico()) && !pertenece(acl.grpowners(),u))
	     return false;
	}
	else if (op.equals("Write")) {
		if (!pertenece(acl.grpwriters(),u) && !acl.isusrwriter(u) && !pertenece(acl.grpowners(),u) &&
		    !acl.isusrowner(u) && !acl.isusrowner(getPublico()) && !acl.isusrwriter(getPublico()))
		    return false;
	}
	else if (op.equals("ReadWrite")) {
	    // ReadWrite needs both rights from one source: the user is both writer and reader, or is
	    // in both a writer group and a reader group, or the public user holds both. A user who is
	    // a direct reader and is only in a writer group fails both parenthesised pairs and is
	    // denied.
	    if ((!pertenece(acl.grpwriters(),u) || !pertenece(acl.grpreaders(),u)) &&
		(!acl.isusrwriter(u) || !acl.isusrreader(u)) && !acl.isusrowner(u) && !acl.isusrowner(getPublico())
		&& (!acl.isusrwriter(getPublico()) || !acl.isusrreader(getPublico())) && !pertenece(acl.grpowners(),u))
		return false;
	}
	else throw new SegWebException(155);
	return true;
  }

  /**
   * Returns true when the user or the public user belongs to any group in the list. It stops at
   * the first match and returns false for an empty list.
   */
  private boolean pertenece(ArrayList al,Usuario u) throws Exception {
    UsrGrpAdm uga=new UsrGrpAdm();
    Iterator iter=al.iterator();
    while (iter.hasNext()) {
      Grupo g=(Grupo)iter.next();
      if (uga.perteneceusr(u,g))
      	return true;
      else if (uga.perteneceusr(getPublico(),g))
      	return true;
    }
    return false;
  }

  public static AccessInfo accessinfo(String object_desc) throws Exception {

    DBConnectionManager Pool = null;
    Connection conn = null;
    PreparedStatement stm = null;
    ResultSet rs = null;
    int ai_oid=0;

    try {
      Pool = DBConnectionManager.getInstance();
      // A failure in this block releases whatever was already acquired before rethrowing, because
      // the finally below does not cover it.
      conn = Pool.getConnection(DATABASE_SEGWEB);
      stm = conn.prepareStatement("select * from ctrlacceso where object_desc = ?");
    }
    catch (SQLException e) {
      Libera.liberabase(Pool,conn,stm,rs);
      throw new MCRSystemException("Error 158", e);
    }
    try {
      stm.setString(1, object_desc);
      rs=stm.executeQuery();
      if (rs.next())
        ai_oid=rs.getInt("ai_oid");
      else throw new MCRSystemException("No se encontro objeto. Error 157");
    }
    catch (SQLException e) {
      throw new MCRSystemException("Error 159", e);
    }
    finally {
      Libera.liberabase(Pool,conn,stm,rs);
    }

    return new AccessInfo(ai_oid);

  }

  /**
   * Devuelve true si existe este objeto control.
   *
   * @param   object_desc   objeto del que se quiere averiguar.
   */

  public static boolean existe(String object_desc) throws Exception {

    boolean retorno                      = false;
    DBConnectionManager Pool             = null;
    Connection conn                      = null;
    PreparedStatement stm                = null;
    ResultSet rs                         = null;
    Transaction tran                     = null;
    boolean in_transaction               = false;

    try {
      Pool = DBConnectionManager.getInstance();
      conn = Pool.getConnection(DATABASE_SEGWEB);
      stm = conn.prepareStatement("select * from ctrlacceso where object_desc = ?");
    }
    catch (SQLException e) {
      Libera.liberabase(Pool,conn,stm,rs,161);
      throw new SegWebException(162);
    }
    // The in_transaction flag is cleared only after commit, so the finally rolls back only when
    // the commit was not reached.
    try {
      tran = new Transaction();
      tran.begin(conn);
      in_transaction = true;
      stm.setString(1, object_desc);
      rs=stm.executeQuery();
      retorno = rs.next();
      tran.commit();
      in_transaction = false;
    }
    catch (SQLException e) {
      throw new SegWebException(163);
    }
    finally {
      if (in_transaction){
        tran.rollback();
      }
      Libera.liberabase(Pool,conn,stm,rs,161);
    }

    return retorno;

  }

	public static Iterator objects() throws Exception {

		DBConnectionManager Pool=null;
		Connection conn=null;
		Statement stm=null;
		ResultSet rs=null;
		Transaction tran=null;
		boolean in_transaction=false;

		try {
			Pool=DBConnectionManager.getInstance();
			conn=Pool.getConnection(DATABASE_SEGWEB);
			stm=conn.createStatement();
		}
		catch (SQLException e) {
			Libera.liberabase(Pool,conn,stm,rs,329);
			throw new SegWebException(329);
		}
		// Descriptions are copied into memory before the connection is released, so the returned
		// iterator stays usable afterwards; they come back in ascending object_desc order.
		ArrayList retorno=new ArrayList();
		try {
			tran=new Transaction();
			tran.begin(conn);
			in_transaction=true;
			rs=stm.executeQuery("select object_desc from ctrlacceso order by object_desc");
			while (rs.next())
				retorno.add(rs.getString(1));
			tran.commit();
			in_transaction=false;
		}
		catch (SQLException e) {
			throw new SegWebException(330);
		}
		finally {
			if(in_transaction) tran.rollback();
			Libera.liberabase(Pool,conn,stm,rs,331);
		}
		return retorno.iterator();
	}

  /**
   * Crea una entrada en la tabla de ctrlacceso
   * con el ai_oid de la informacion de acceso dada.
   * @param   object_desc
   * @param   ai  Informacion sobre el acceso.
   */
   public void addObj(String object_desc, AccessInfo ai) throws Exception{

    int ai_oid                               = ai.getOid();
    UsrGrpAdm uga                            = new UsrGrpAdm();
    AdmSes admses                            = new AdmSes();
    // The executor is whoever the current AdmSes session reports, not the object being registered.
    Usuario ejecutor                         = new Usuario(admses.getEjecutor_oid(),'O');

    // The checks run in a fixed order: the executor must be logged in (156), the description must
    // be new (350), and the executor type must be accepted (349).
    if(!admses.estaLogueado(ejecutor.uid())) throw new SegWebException(156);

    // existe uses its own connection and transaction, separate from the insert below.
    if(existe(object_desc)) throw new SegWebException(350);
    if(!ejecutor_valido(ejecutor,uga)) throw new SegWebException(349);

    DBConnectionManager Pool                 = null;
    Connection conn                          = null;
    PreparedStatement stm                    = null;
    ResultSet rs                             = null;
    Transaction tran                         = null;
    boolean in_transaction                   = false;

    try {
      Pool = DBConnectionManager.getInstance();
      conn = Pool.getConnection(DATABASE_SEGWEB);
      stm = conn.prepareStatement("insert into ctrlacceso (ai_oid, object_desc) values (?, ?)");
    }
    catch (SQLException e) {
      Libera.liberabase(Pool,conn,stm,rs,351);
      throw new SegWebException(351);
    }
    try {
      tran = new Transaction();
      tran.begin(conn);
      in_transaction = true;
      stm.setInt(1, ai_oid);
      stm.setString(2, object_desc);
      stm.execute();
      tran.commit();
      in_transaction=false;
    }
    catch (SQLException e) {
      throw new SegWebException(352);
    }
    finally {
      if (in_transaction)
        tran.rollback();
      Libera.liberabase(Pool,conn,stm, rs,353);
    }
  }

  private boolean ejecutor_valido(Usuario ejecutor, UsrGrpAdm uga) throws Exception{
    int tipo=uga.tusr(ejecutor.uid()).tipoUsr;

    // Only user types 1 and 3 may register objects.
    if(tipo==1 || tipo==3 ) return true;
    return false;

  }

  private Usuario getPublico() {

    // If the Usuario constructor throws, the exception is swallowed and null is returned, and the
    // next call tries again.
    if (publico==null)
	try {
	    publico=new Usuario(uidPublico,'U');
	} catch (Exception e) {};
    return publico;
  }

  public static List objectDescByGrupo(Grupo g) throws Exception {

    DBConnectionManager Pool=null;
    Connection conn=null;
    Statement stm=null;
    ResultSet rs=null;
    Transaction tran=null;
    boolean in_transaction=false;

    try {
      Pool=DBConnectionManager.getInstance();
      conn=Pool.getConnection(DATABASE_SEGWEB);
      stm=conn.createStatement();
    }
    catch (SQLException e) {
      Libera.liberabase(Pool,conn,stm,rs,329);
      throw new SegWebException(329);
    }
    ArrayList retorno=new ArrayList();
    try {
      tran=new Transaction();
      tran.begin(conn);
      in_transaction=true;
			
			// The join walks each object's access record to its ACL and keeps only member rows
			// flagged es_grupo='S' whose member oid is this group's oid.
			String sql = 
					"select object_desc "+
					"from ctrlacceso ca, accessinfo ai, ACL acl, ACL_miembros aclm "+
					"where aclm.miembro_oid="+g.getGrupoOid()+" "+
					"and aclm.es_grupo='S' "+
					"and ai.ai_oid=ca.ai_oid "+
					"and acl.acl_oid=ai.acl_oid "+
					"and acl.acl_oid=aclm.acl_oid "+
					"order by 1";
			
      rs=stm.executeQuery(sql);
      while (rs.next())
	      retorno.add(rs.getString(1));
	    tran.commit();
      in_transaction=false;
    }
    catch (SQLException e) {
      throw new SegWebException(330);
    }
    finally {
      if (in_transaction)
        tran.rollback();
      Libera.liberabase(Pool,conn,stm,rs,331);
    }
    return retorno;
  }
  
}
