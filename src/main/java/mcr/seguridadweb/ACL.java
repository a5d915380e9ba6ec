/*
 * Keeps an access list in the seguridadwebdb pool: one row in acl per list, and rows in
 * acl_miembros that give a user or a group the owner, reader or writer flag. An instance is either
 * created empty and numbered by save(), or bound to an existing row by the int constructor through
 * retr(); until one of these sets update, every method guarded by verif_save throws. Each add or
 * del method takes a pooled connection and starts a Transaction. It then checks through
 * ejecutor_valido and AdmSes that the session's executor may change the list and is logged in, and
 * checks the current flag with the matching is* method. Finally it inserts, updates or deletes the
 * member row, commits, and calls save(). The is* checks and the list getters each take their own
 * connection, so a mutator holds two connections while it asks them.
 */
package mcr.seguridadweb;

import ar.gov.lanrodor.segweb.SegWebException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

import org.apache.log4j.Logger;

public class ACL {
    /**
     * Name of the pool that every method asks DBConnectionManager for; both the acl and
     * acl_miembros tables are read and written through it.
     */
    private static final String DATABASE_SEGWEB="seguridadwebdb";
    /**
     * Number of this list's row in acl and the acl_oid value put into every membership query; 0
     * until save() assigns one or retr() copies the loaded value. It has package visibility, so
     * classes in this package can read or set it directly.
     */
    int acl_oid=0;
    /**
     * True once the list exists in the database, set by save() on its first run or by retr();
     * verif_save refuses work while it is false, and save() uses it to choose between insert and
     * update.
     */
    private boolean update=false;
    /**
     * Shared by every instance; the static block runs once when the class is loaded, so the logger
     * exists before any constructor runs.
     */
    static Logger logger;
    static{
        logger=Logger.getLogger("mcr.seguridadweb");
    }

    /**
     * Leaves acl_oid at 0 and update false, so the membership methods refuse this object until
     * save() has run once and given it a number.
     */
    public ACL(){}

    /**
     * Gives the user with the given uid the owner flag on this list and returns the same instance
     * so calls can be chained. A user who already has a row keeps it, with es_duenio switched to
     * 'S'; a user without a row gets a new row with only the owner flag. Throws SegWebException if
     * the list is unsaved, the executor is not allowed or not logged in, or the user is already an
     * owner.
     */
    public synchronized ACL addusrowner(int uid) throws Exception{
        // Checked before any connection is taken, so an unsaved list fails without touching the
        // pool.
        verif_save(95);
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;
        try{
            // Only SQLException is caught here. The resources obtained so far are handed to
            // Libera.liberabase before the SegWebException is raised, because the finally block
            // below does not cover this try.
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }
        catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,21);
            throw new SegWebException(20);
        }
        try{
            // From begin onward in_transaction stays true until commit succeeds, so any later
            // exception, including the SegWebExceptions for failed checks, makes the finally block
            // roll back.
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;
            logger.debug("Ya pedi conexion a la base");

            UsrGrpAdm uga=new UsrGrpAdm();
            AdmSes admses=new AdmSes();
            // The executor is the account bound to the current session through AdmSes, not the uid
            // passed in; all permission checks are about that account.
            Usuario ejecutor=new Usuario(admses.getEjecutor_oid(),'O');
            logger.debug("Ya pedi el id del ejecutor");
            // ejecutor_valido reuses this method's statement for its group query and opens its own
            // connection through isusrowner.
            if (!ejecutor_valido(stm,rs,ejecutor,uga))
                throw new SegWebException(22);
            logger.debug("Ya valide el ejecutor");
            // Checked after ejecutor_valido, so an executor who is allowed but not logged in fails
            // with code 23, while one who is neither allowed nor logged in fails with 22.
            if (!admses.estaLogueado(ejecutor.uid()))
                throw new SegWebException(23);

            Usuario usuario=new Usuario(uid,'U');
            // isusrowner runs on its own connection, separate from the transaction opened here; a
            // user who already owns the list makes the call fail with the code below before
            // anything is written.
            if (isusrowner(usuario))
                throw new SegWebException(24);
            logger.debug("Ya valide todas las precondiciones");
            // Membership rows are keyed by the Usuario's oid, not by the uid argument, so both the
            // lookup and the write use this value.
            int oid=usuario.oid();
            rs=buscamiembro(oid,stm);
            // A row may already exist with only the reader or writer flag; in that case only
            // es_duenio changes and the other flags stay as they are.
            if (rs.next()){
                rs.close();
                stm.execute("update acl_miembros set es_duenio = 'S' where "+
                            " acl_oid = "       +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo='N'");
            } else {
                rs.close();
                // Positional insert of acl_oid, member oid, then the owner, reader, writer and
                // group flags, in the order the update branches of this class set them; here owner
                // is 'S' and group is 'N'.
                stm.execute("insert into acl_miembros values ("+
                            acl_oid         +","+
                            oid             +","+
                            "'S','N','N','N')");
            }
            tran.commit();
            in_transaction=false;
        } catch(SQLException e){
            // Only SQL errors are turned into a code here; SegWebExceptions from the checks pass
            // through unchanged.
            logger.error(e.getMessage(),e);
            throw new SegWebException(11);
        } finally {
            // Rolls back only when commit was not reached; after a commit in_transaction is false
            // and nothing is undone.
            if (in_transaction)
                tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs,21);
        }
        // Runs only after a successful commit, because any exception above leaves the method
        // first. Since update is already true, save() takes its update branch and acl_oid stays
        // the same.
        save();
        return this;
    }

    /**
     * Same flow as addusrowner but for the reader flag: an existing user row gets es_lector 'S',
     * otherwise a row with only the reader flag is inserted. SQL errors are logged at debug level
     * here, as in delusrreader.
     */
    public synchronized ACL addusrreader(int uid) throws Exception{
        logger.debug("Entrando");
        logger.debug("El uid es: "+uid+" y el acl_oid de esta es: "+acl_oid);
        verif_save(96);
        logger.debug("Estaba salvada, intentando conectar");
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }
        catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,33);
            throw new SegWebException(32);
        }
        try{
            logger.debug("Ya pedi conexion a la base");
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;
            UsrGrpAdm uga=new UsrGrpAdm();
            AdmSes admses=new AdmSes();
            logger.debug("El ejecutor_oid es:"+admses.getEjecutor_oid());
            Usuario ejecutor=new Usuario(admses.getEjecutor_oid(),'O');
            logger.debug("El ejecutor     es:"+ejecutor.getLogin());
            logger.debug("Ya pedi el id del ejecutor");
            // On a refused executor the exception is built first so it can be logged before it is
            // thrown.
            if (!ejecutor_valido(stm,rs,ejecutor,uga)){
                logger.debug("Ejecutor invalido:"+ejecutor.getLogin()+
                             "-admses.getEjecutor_oid es: "+admses.getEjecutor_oid());
                SegWebException e=new SegWebException(116);
                logger.debug(e);
                throw e;
            }
            logger.debug("Ya valide el ejecutor");
            if (!admses.estaLogueado(ejecutor.uid()))
                throw new SegWebException(117);
            Usuario usuario=new Usuario(uid,'U');
            if (isusrreader(usuario))
                throw new SegWebException(34);
            logger.debug("Ya valide todas las precondiciones");
            int oid=usuario.oid();
            // buscamiembro runs on the same statement, which by JDBC rules closes any result set
            // ejecutor_valido left open on it.
            rs=buscamiembro(oid,stm);
            if (rs.next()){
                rs.close();
                stm.execute("update acl_miembros set es_lector = 'S' where "+
                            " acl_oid = "              +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo='N'");
            } else {
                rs.close();
                // Flags in this insert: owner 'N', reader 'S', writer 'N', group 'N'.
                stm.execute("insert into acl_miembros values ("+
                            acl_oid         +","+
                            oid             +","+
                            "'N','S','N','N')");
            }
            tran.commit();
            in_transaction=false;
            logger.debug("Termine transaccion ok, haciendo save");
        } catch(SQLException e){
            logger.debug(e);
            throw new SegWebException(35);
        } finally {
            if (in_transaction)
                tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs,33);
        }
        save();
        logger.debug("retornando");
        return this;
    }

    /**
     * Grants the writer flag with the same steps as addusrowner. An existing user row only has
     * es_escritor set; otherwise a row with the writer flag alone is inserted.
     */
    public synchronized ACL addusrwriter(int uid) throws Exception{
        verif_save(97);
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }
        catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,37);
            throw new SegWebException(36);
        }
        try{
            logger.debug("Ya pedi conexion a la base");
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;
            UsrGrpAdm uga=new UsrGrpAdm();
            AdmSes admses=new AdmSes();
            Usuario ejecutor=new Usuario(admses.getEjecutor_oid(),'O');
            logger.debug("Ya pedi el id del ejecutor");
            if (!ejecutor_valido(stm,rs,ejecutor,uga))
                throw new SegWebException(38);
            logger.debug("Ya valide el ejecutor");
            if (!admses.estaLogueado(ejecutor.uid()))
                throw new SegWebException(39);
            Usuario usuario=new Usuario(uid,'U');
            if (isusrwriter(usuario))
                throw new SegWebException(40);
            logger.debug("Ya valide todas las precondiciones");
            int oid=usuario.oid();
            rs=buscamiembro(oid,stm);
            if (rs.next()){
                rs.close();
                stm.execute("update acl_miembros set es_escritor = 'S' where "+
                            " acl_oid = "              +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo='N'");
            } else {
                rs.close();
                stm.execute("insert into acl_miembros values ("+
                            acl_oid         +","+
                            oid             +","+
                            "'N','N','S','N')");
            }
            tran.commit();
            in_transaction=false;
        } catch(SQLException e){
            logger.error(e.getMessage(),e);
            throw new SegWebException(41);
        } finally {
            if (in_transaction)
                tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs,37);
        }
        save();
        return this;
    }

    /**
     * Removes the owner flag from a user. If the user also reads or writes, the row stays and only
     * es_duenio becomes 'N'; otherwise the whole row is deleted, so this path never leaves a row
     * with every flag at 'N'. Throws SegWebException when the user is not an owner.
     */
    public synchronized ACL delusrowner(int uid) throws Exception{
        verif_save(98);
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }
        catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,47);
            throw new SegWebException(48);
        }
        try{
            logger.debug("Ya pedi conexion a la base");
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;

            UsrGrpAdm uga=new UsrGrpAdm();
            AdmSes admses=new AdmSes();
            Usuario ejecutor=new Usuario(admses.getEjecutor_oid(),'O');
            logger.debug("Ya pedi el id del ejecutor");
            if (!ejecutor_valido(stm,rs,ejecutor,uga))
                throw new SegWebException(52);
            logger.debug("Ya valide el ejecutor");

            if (!admses.estaLogueado(ejecutor.uid()))
                throw new SegWebException(51);
            Usuario usuario=new Usuario(uid,'U');
            // This check guarantees a matching row with es_duenio 'S', which is why the next()
            // below is not tested.
            if (!isusrowner(usuario))
                throw new SegWebException(49);
            logger.debug("Ya valide todas las precondiciones");
            int oid=usuario.oid();
            rs=buscamiembro(oid,stm);
            // Moves onto the single row for this user, found by acl_oid, member oid and es_grupo
            // 'N'.
            rs.next();
            // Example: a user who is owner and reader keeps the row with only es_lector 'S'; a
            // user who was only an owner has the row deleted.
            if (getBool(rs,"es_lector") ||
                getBool(rs,"es_escritor")
               ){
                stm.execute("update acl_miembros set es_duenio = 'N' where "+
                            " acl_oid = "       +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo='N'");
            } else {
                stm.execute("delete from acl_miembros where "+
                            " acl_oid = "       +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo='N'");
            }
            tran.commit();
            in_transaction=false;
        } catch(SQLException e){
            logger.error(e.getMessage(),e);
            throw new SegWebException(50);
        } finally {
            if (in_transaction)
                tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs);
        }
        save();
        return this;
    }

    /**
     * Removes the reader flag from a user. The row is kept when the user is still an owner or
     * writer and deleted otherwise.
     */
    public synchronized ACL delusrreader(int uid) throws Exception{
        verif_save(99);
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }
        catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,59);
            throw new SegWebException(60);
        }
        try{
            logger.debug("Ya pedi conexion a la base");
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;
            UsrGrpAdm uga=new UsrGrpAdm();
            AdmSes admses=new AdmSes();
            Usuario ejecutor=new Usuario(admses.getEjecutor_oid(),'O');
            logger.debug("Ya pedi el id del ejecutor");
            if (!ejecutor_valido(stm,rs,ejecutor,uga))
                throw new SegWebException(64);
            logger.debug("Ya valide el ejecutor");
            if (!admses.estaLogueado(ejecutor.uid()))
                throw new SegWebException(63);
            Usuario usuario=new Usuario(uid,'U');
            // Requires the reader flag to be set, which makes the unchecked next() below land on
            // an existing row.
            if (!isusrreader(usuario))
                throw new SegWebException(61);
            logger.debug("Ya valide todas las precondiciones");
            int oid=usuario.oid();
            rs=buscamiembro(oid,stm);
            rs.next();
            // Example: a reader and writer has es_lector cleared and keeps the row with the writer
            // flag; a reader only has the row deleted.
            if (getBool(rs,"es_duenio") ||
                getBool(rs,"es_escritor")){
                logger.debug("Ejecutando update");
                stm.execute("update acl_miembros set es_lector = 'N' where "+
                            " acl_oid = "       +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo ='N'");
            }else{
                logger.debug("Ejecutando delete");
                stm.execute("delete from acl_miembros where "+
                            " acl_oid = "       +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo = 'N'");
           }
            tran.commit();
            in_transaction=false;
        } catch(SQLException e){
            logger.debug(e);
            throw new SegWebException(62);
        } finally {
            if (in_transaction)
                tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs,59);
        }
        save();
        return this;
    }

    /**
     * Removes the writer flag from a user with the same keep-or-delete rule: the row survives only
     * if the user is still a reader or an owner.
     */
    public synchronized ACL delusrwriter(int uid) throws Exception{
        verif_save(100);
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }
        catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,53);
            throw new SegWebException(54);
        }
        try{
            logger.debug("Ya pedi conexion a la base");
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;
            UsrGrpAdm uga=new UsrGrpAdm();
            AdmSes admses=new AdmSes();
            Usuario ejecutor=new Usuario(admses.getEjecutor_oid(),'O');
            logger.debug("Ya pedi el id del ejecutor");
            if (!ejecutor_valido(stm,rs,ejecutor,uga))
                throw new SegWebException(58);
            logger.debug("Ya valide el ejecutor");
            if (!admses.estaLogueado(ejecutor.uid()))
                throw new SegWebException(57);
            Usuario usuario=new Usuario(uid,'U');
            // Requires the writer flag, so the row read below is known to exist.
            if (!isusrwriter(usuario))
                throw new SegWebException(55);
            logger.debug("Ya valide todas las precondiciones");
            int oid=usuario.oid();
            rs=buscamiembro(oid,stm);
            rs.next();
            if (getBool(rs,"es_lector") ||
                getBool(rs,"es_duenio")){
                stm.execute("update acl_miembros set es_escritor = 'N' where "+
                            " acl_oid = "       +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo='N'");
            } else {
                stm.execute("delete from acl_miembros where "+
                            " acl_oid = "       +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo='N'");
            }
            tran.commit();
            in_transaction=false;
        } catch(SQLException e){
            logger.error(e.getMessage(),e);
            throw new SegWebException(56);
        } finally {
            if (in_transaction)
                tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs,53);
        }
        save();
        return this;
    }

    /**
     * Answers whether the user object holds the owner flag directly on this list; ownership
     * through a group is not counted. It opens its own connection and transaction, separate from
     * any transaction the calling mutator has open.
     */
    public synchronized boolean isusrowner(Usuario u) throws Exception{
        verif_save(101);
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }
        catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,67);
            throw new SegWebException(68);
        }
        logger.debug("conexion a bd  creada");
        try{
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;
            logger.debug("Begin ok");
            // The row must match acl_oid and the user's oid, with es_duenio 'S' and es_grupo 'N'.
            rs=stm.executeQuery("select * from acl_miembros where "+
                                "acl_oid = "+acl_oid+
                                " AND miembro_oid = "+u.oid(  )+
                                " AND es_duenio = 'S' AND es_grupo = 'N'");
            // The result is whether at least one row came back; its columns are not read.
            boolean resultado=rs.next();
            // The commit happens before the value is returned, and the finally block still
            // releases the connection after the return.
            tran.commit();
            in_transaction=false;
	    logger.debug("commit ok");
            return resultado;
        } catch(SQLException e){
            logger.error(e.getMessage(),e);
            throw new SegWebException(69);
        } finally {
            if (in_transaction)
                tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs,67);
        }
    }

    /**
     * Group counterpart of isusrowner: it builds the Grupo from the gid and looks for a row with
     * es_duenio 'S' and es_grupo 'S'. Rows store the Grupo's oid, so the gid is used only to build
     * the Grupo.
     */
    public synchronized boolean isgrpowner(int gid) throws Exception{
        verif_save(268);
        logger.debug("llamada a isgrpowner("+gid+")");
        logger.debug("Creando grupo por gid");
        // The Grupo is built before this method takes its own connection.
        Grupo g=new Grupo(gid);
        logger.debug("uga y u creados");
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }
        catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,269);
            throw new SegWebException(269);
        }
        logger.debug("conexion a bd  creada");
        try{
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;
            logger.debug("Begin ok");
            rs=stm.executeQuery("select * from acl_miembros where "+
                                "acl_oid = "+acl_oid+
                                " AND miembro_oid = "+g.oid(  )+
                                " AND es_duenio = 'S' AND es_grupo = 'S'");
            boolean resultado=rs.next();
            tran.commit();
            in_transaction=false;
            logger.debug("commit ok");
            return resultado;
        } catch(SQLException e){
            logger.error(e.getMessage(),e);
            throw new SegWebException(270);
        } finally {
            if (in_transaction)
                tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs,271);
        }
    }

    /**
     * Reader check for a user object. A user with only the owner or writer flag returns false
     * here, because the query tests es_lector alone.
     */
    public synchronized boolean isusrreader(Usuario u) throws Exception{
        verif_save(102);
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }
        catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs);
            throw new SegWebException(71);
        }
        try{
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;
            rs=stm.executeQuery("select * from acl_miembros where "+
                                "acl_oid = "      +acl_oid+
                                " AND miembro_oid = "+u.oid(  )+
                                " AND es_lector = 'S' AND es_grupo = 'N'");
            boolean resultado=rs.next();
            tran.commit();
            in_transaction=false;
            return resultado;
        } catch(SQLException e){
            logger.error(e.getMessage(),e);
            throw new SegWebException(72);
        } finally {
            if (in_transaction)
                tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs);
        }
    }

    /**
     * Reader check for a group by gid, matching rows with es_lector 'S' and es_grupo 'S'.
     */
    public synchronized boolean isgrpreader(int gid) throws Exception{
        verif_save(272);
        Grupo g=new Grupo(gid);
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }
        catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,273);
            throw new SegWebException(273);
        }
        try{
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;
            rs=stm.executeQuery("select * from acl_miembros where "+
                                "acl_oid = "      +acl_oid+
                                " AND miembro_oid = "+g.oid(  )+
                                " AND es_lector = 'S' AND es_grupo = 'S'");
            boolean resultado=rs.next();
            tran.commit();
            in_transaction=false;
            return resultado;
        } catch(SQLException e){
            logger.error(e.getMessage(),e);
            throw new SegWebException(274);
        } finally {
            if (in_transaction)
                tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs,275);
        }
    }

    /**
     * Writer check for a user object. Unlike the other user checks it is not synchronized, and it
     * runs its single query without a Transaction, so it only has to release the connection,
     * statement and result set.
     */
    public boolean isusrwriter(Usuario u) throws Exception{
        verif_save(103);
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }
        catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,73);
            throw new SegWebException(74);
        }
        try{
            rs=stm.executeQuery("select * from acl_miembros where "+
                                "acl_oid = "      +acl_oid+
                                " AND miembro_oid = "+u.oid(  )+
                                " AND es_escritor = 'S' AND es_grupo = 'N'");
            // True when any row matched.
            return rs.next();
        } catch(SQLException e){
            logger.error(e.getMessage(),e);
            throw new SegWebException(75);
        } finally {
            Libera.liberabase(dbConnectionManager,conn,stm,rs);
        }
    }

    /**
     * Writer check for a group by gid, wrapped in a transaction as in isgrpreader; like
     * isusrwriter it is not synchronized.
     */
    public boolean isgrpwriter(int gid) throws Exception{
        verif_save(276);
        Grupo g=new Grupo(gid);
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }
        catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,277);
            throw new SegWebException(277);
        }
        try{
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;
            rs=stm.executeQuery("select * from acl_miembros where "+
                                "acl_oid = "      +acl_oid+
                                " AND miembro_oid = "+g.oid(  )+
                                " AND es_escritor = 'S' AND es_grupo = 'S'");
            boolean resultado=rs.next();
            tran.commit();
            in_transaction=false;
            return resultado;
        } catch(SQLException e){
            logger.error(e.getMessage(),e);
            throw new SegWebException(278);
        } finally {
            if (in_transaction)
                tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs,279);
        }
    }

    /**
     * Binds the new object to an existing list. retr throws SegWebException when no acl row has
     * that number, so an object built this way refers to a stored list.
     */
    public ACL(int acl_oid) throws Exception{
        retr(acl_oid);
    }

    /**
     * Package-level persistence step that returns this list's number. The first call on an unsaved
     * instance picks a new number and inserts the acl row. Later calls run an update on the row
     * keyed by the current acl_oid, which leaves that key as it is.
     */
    synchronized int save() throws Exception{
        String SQL="";
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;

        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;
            synchronized (ACL.class) { // one new oid at a time: max+1 and its insert commit together
            // update is false only for an object made with the no-arg constructor that has not
            // been saved yet.
            if (!update){
                rs=stm.executeQuery("select max(acl_oid) from acl");
                rs.next();
                // Example: if the highest acl_oid is 41, the new list gets 42. On an empty table
                // max returns SQL NULL, getInt reads that as 0, and the first list gets 1.
                acl_oid=rs.getInt(1)+1;
                SQL="insert into acl (acl_oid) values ("+acl_oid+")";
                // The flag is set here, before the insert runs, so later calls on this instance
                // take the update branch.
                update=true;
            }
            else
                SQL="update acl set (acl_oid) = ("+acl_oid+")"+
                    " where acl_oid="+acl_oid;
            stm.execute(SQL);
            tran.commit();
            in_transaction=false;
            }
        } catch (SQLException e){
            logger.error(e.getMessage(),e);
            throw new SegWebException(7);
        } finally {
            // Rolls back when the query, insert or update failed after begin; any SQLException is
            // reported as SegWebException 7.
            if (in_transaction)
                tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs,8);
        }
        // Returned after the finally block has released the connection.
        return acl_oid;
    }

    /**
     * Returns the instance without touching the database or the update flag, so calling it does
     * not make an unsaved list usable.
     */
    public ACL setup(){
        return this;
    }

    // el ejecutor es valido si es duenio, si pertenece a un grupo duenio o si es usuario de tipo 1 o 3
    private synchronized boolean ejecutor_valido(Statement stm,ResultSet rs,Usuario ejecutor,UsrGrpAdm uga) throws Exception{
            // A direct owner returns true at once. Otherwise each group that owns this list is
            // tested for the executor's membership, and the user type decides only if none
            // matches. The query runs on the caller's statement, and assigning rs replaces only
            // this method's copy of the parameter, not the caller's variable.
            logger.debug("Ya pedi el id del ejecutor");

            if (!isusrowner(ejecutor)){
                rs=stm.executeQuery("select * from acl_miembros where "+
                                    "acl_oid = "+acl_oid+" AND es_grupo = 'S'"+
                                    " AND es_duenio ='S'");
                // The first owner group that contains the executor ends the loop with true; groups
                // after it are not looked up.
                while (rs.next()){
                    // Each owner group is loaded by its stored oid, and UsrGrpAdm.perteneceusr
                    // decides whether the executor belongs to it.
                    Grupo grp=new Grupo(rs.getInt("miembro_oid"),'O');
                    if (uga.perteneceusr(ejecutor,grp))
                        return true;
                }
                // Reached only when no owner group contains the executor. Example: type 3 returns
                // true, type 2 returns false.
                int tipo=uga.tusr(ejecutor.uid()).tipoUsr;
                if (tipo!=1 && tipo!=3)
                    return false;
            }
            // Reached when the executor is a direct owner.
            return true;

    }

    /**
     * Reads a flag column: true only for the exact string "S". "N", a lowercase "s" or any other
     * text gives false, and a NULL column makes getString return null, so compareTo throws
     * NullPointerException.
     */
    private boolean getBool(ResultSet rs, String s) throws SQLException{
        boolean b=rs.getString(s).compareTo("S")==0;
        logger.debug("getBool("+s+") retornando "+b);
        return b;
    }

    /**
     * Finds this list's row for a user member by oid; the caller must advance the result with
     * next() before reading it.
     */
    private ResultSet buscamiembro(int oid,Statement stm) throws SQLException{
        return stm.executeQuery("select * from acl_miembros where "+
                                "acl_oid = "+acl_oid+" AND miembro_oid = "+oid+
                                " AND es_grupo='N'");
    }

    /**
     * Same lookup for a group member, differing only in es_grupo 'S'.
     */
    private ResultSet buscamiembro_grp(int oid,Statement stm) throws SQLException{
        return stm.executeQuery("select * from acl_miembros where "+
                                "acl_oid = "+acl_oid+" AND miembro_oid = "+oid+
                                " AND es_grupo='S'");
    }

    /**
     * Guard used by the membership and is* methods; the argument is the error code the caller
     * wants raised when the list has been neither saved nor loaded.
     */
    private void verif_save(int e) throws SegWebException{
        if (!update)
            throw new SegWebException(e);
    }

    void update(){
    }

    /**
     *  construye una ACL persistente
     */
    void retr(int acl_oid) throws Exception{
        // Only checks that the acl row exists; membership rows are not loaded, because each method
        // queries them when it runs.
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
            rs=stm.executeQuery("select * from acl where acl_oid ="+acl_oid);
            // A missing row gives SegWebException 18 and an SQL error gives 17; in both cases the
            // object's fields are left unchanged.
            if (!rs.next())
                throw new SegWebException(18);
        }catch(SQLException e){
            logger.debug(e);
            throw new SegWebException(17);
        } finally {
            Libera.liberabase(dbConnectionManager,conn,stm,rs);
        }
        // The number and the flag are set only after the row was found and the resources were
        // released.
        this.acl_oid=acl_oid;
        update=true;
    }

    /**
     * Grants the owner flag to a group, following addusrowner but matching rows with es_grupo 'S'.
     */
    public synchronized ACL addgrpowner(int gid) throws Exception{
        verif_save(261);
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,262);
            throw new SegWebException(262);
        }
        try{
            logger.debug("Ya pedi conexion a la base");
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;
            UsrGrpAdm uga=new UsrGrpAdm();
            AdmSes admses=new AdmSes();
            Usuario ejecutor=new Usuario(admses.getEjecutor_oid(),'O');
            logger.debug("Ya pedi el id del ejecutor");
            if (!ejecutor_valido(stm,rs,ejecutor,uga))
                throw new SegWebException(265);
            logger.debug("Ya valide el ejecutor");
            if (!admses.estaLogueado(ejecutor.uid()))
                throw new SegWebException(266);
            // Unlike the user variants, this check takes the gid itself, and isgrpowner builds its
            // own Grupo.
            if (isgrpowner(gid))
                throw new SegWebException(267);
            logger.debug("Ya valide todas las precondiciones");
            // Built again here to get the oid under which the group's row is stored.
            Grupo grp=new Grupo(gid);
            int oid=grp.oid();
            rs=buscamiembro_grp(oid,stm);
            if (rs.next()){
                rs.close();
                stm.execute("update acl_miembros set es_duenio = 'S' where "+
                            " acl_oid = "       +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo='S'");
            } else {
                rs.close();
                // Flags in this insert: owner 'S', reader 'N', writer 'N', group 'S'.
                stm.execute("insert into acl_miembros values ("+
                            acl_oid         +","+
                            oid             +","+
                            "'S','N','N','S')");
            }
            tran.commit();
            in_transaction=false;
        } catch(SQLException e){
            logger.error(e.getMessage(),e);
            throw new SegWebException(263);
        } finally {
            if (in_transaction)
                tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs,264);
        }
        save();
        return this;
    }

    /**
     * Grants the reader flag to a group. An existing group row gets es_lector 'S'; otherwise a row
     * with only the reader flag is inserted.
     */
    public synchronized ACL addgrpreader(int gid) throws Exception{
        verif_save(280);
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,42);
            throw new SegWebException(42);
        }
        try{
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;
            logger.debug("Ya pedi conexion a la base");
            UsrGrpAdm uga=new UsrGrpAdm();
            AdmSes admses=new AdmSes();
            Usuario ejecutor=new Usuario(admses.getEjecutor_oid(),'O');
            logger.debug("Ya pedi el id del ejecutor");
            if (!ejecutor_valido(stm,rs,ejecutor,uga))
                throw new SegWebException(44);
            logger.debug("Ya valide el ejecutor");
            if (!admses.estaLogueado(ejecutor.uid()))
                throw new SegWebException(45);
            // A group that already reads raises 289 before anything is written.
            if (isgrpreader(gid))
                throw new SegWebException(289);
            logger.debug("Ya valide todas las precondiciones");
            Grupo grp=new Grupo(gid);
            int oid=grp.oid();
            rs=buscamiembro_grp(oid,stm);
            if (rs.next()){
                rs.close();
                stm.execute("update acl_miembros set es_lector = 'S' where "+
                            " acl_oid = "              +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo='S'");
            } else {
                rs.close();
                stm.execute("insert into acl_miembros values ("+
                            acl_oid         +","+
                            oid             +","+
                            "'N','S','N','S')");
            }
            tran.commit();
            in_transaction=false;
        } catch(SQLException e){
            logger.error(e.getMessage(),e);
            throw new SegWebException(281);
        } finally {
            if (in_transaction)
                tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs,43);
        }
        save();
        return this;
    }

    /**
     * Grants the writer flag to a group, keeping any owner or reader flag its row already has.
     */
    public synchronized ACL addgrpwriter(int gid) throws Exception{
        verif_save(282);
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,284);
            throw new SegWebException(284);
        }
        try{
            logger.debug("Ya pedi conexion a la base");
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;
            UsrGrpAdm uga=new UsrGrpAdm();
            AdmSes admses=new AdmSes();
            Usuario ejecutor=new Usuario(admses.getEjecutor_oid(),'O');
            logger.debug("Ya pedi el id del ejecutor");
            if (!ejecutor_valido(stm,rs,ejecutor,uga)){
                throw new SegWebException(286);
            }
            logger.debug("Ya valide el ejecutor");
            if (!admses.estaLogueado(ejecutor.uid()))
                throw new SegWebException(287);
            // isgrpwriter is not synchronized, but here it is called while this instance's lock is
            // held.
            if (isgrpwriter(gid))
                throw new SegWebException(288);
            logger.debug("Ya valide todas las precondiciones");
            Grupo grp=new Grupo(gid);
            int oid=grp.oid();
            rs=buscamiembro_grp(oid,stm);
            if (rs.next()){
                rs.close();
                stm.execute("update acl_miembros set es_escritor = 'S' where "+
                            " acl_oid = "              +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo='S'");
            } else {
                rs.close();
                stm.execute("insert into acl_miembros values ("+
                            acl_oid         +","+
                            oid             +","+
                            "'N','N','S','S')");
            }
            tran.commit();
            in_transaction=false;
        } catch(SQLException e){
            logger.error(e.getMessage(),e);
            throw new SegWebException(283);
        } finally {
            if (in_transaction)
                   tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs,285);
        }
        save();
        return this;
    }

    /**
     * Removes the owner flag from a group, deleting the row when the group neither reads nor
     * writes.
     */
    public synchronized ACL delgrpowner(int gid) throws Exception{
        verif_save(290);
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }
        catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,291);
            throw new SegWebException(291);
        }
        try{
            logger.debug("Ya pedi conexion a la base");
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;
            UsrGrpAdm uga=new UsrGrpAdm();
            AdmSes admses=new AdmSes();
            Usuario ejecutor=new Usuario(admses.getEjecutor_oid(),'O');
            logger.debug("Ya pedi el id del ejecutor");
            if (!ejecutor_valido(stm,rs,ejecutor,uga))
                throw new SegWebException(294);
            logger.debug("Ya valide el ejecutor");
            if (!admses.estaLogueado(ejecutor.uid()))
                throw new SegWebException(295);
            // Guarantees that the row read below exists.
            if (!isgrpowner(gid))
                throw new SegWebException(296);
            logger.debug("Ya valide todas las precondiciones");
            Grupo grp=new Grupo(gid);
            int oid=grp.oid();
            rs=buscamiembro_grp(oid,stm);
            // Moves onto the group's row. The es_grupo 'S' condition keeps a user row with the
            // same oid from matching.
            rs.next();
            // Example: a group that owns and writes keeps a row with es_escritor 'S'; a group that
            // only owns loses its row.
            if (getBool(rs,"es_lector") ||
                getBool(rs,"es_escritor")
               ){
                stm.execute("update acl_miembros set es_duenio = 'N' where "+
                            " acl_oid = "       +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo='S'");
            } else {
                stm.execute("delete from acl_miembros where "+
                            " acl_oid = "       +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo='S'");
            }
            tran.commit();
            in_transaction=false;
        } catch(SQLException e){
            logger.error(e.getMessage(),e);
            throw new SegWebException(292);
        } finally {
            if (in_transaction)
                tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs,293);
        }
        save();
        return this;
    }

    /**
     * Removes the reader flag from a group; the row stays when the group is still an owner or
     * writer.
     */
    public synchronized ACL delgrpreader(int gid) throws Exception{
        verif_save(297);
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }
        catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,298);
            throw new SegWebException(298);
        }
        try{
            logger.debug("Ya pedi conexion a la base");
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;
            UsrGrpAdm uga=new UsrGrpAdm();
            AdmSes admses=new AdmSes();
            Usuario ejecutor=new Usuario(admses.getEjecutor_oid(),'O');
            logger.debug("Ya pedi el id del ejecutor");
            if (!ejecutor_valido(stm,rs,ejecutor,uga))
                throw new SegWebException(301);
            logger.debug("Ya valide el ejecutor");
            if (!admses.estaLogueado(ejecutor.uid()))
                throw new SegWebException(302);
            // A group without the reader flag fails here, so the unchecked next() below always
            // finds a row.
            if (!isgrpreader(gid))
                throw new SegWebException(303);
            logger.debug("Ya valide todas las precondiciones");
            Grupo grp=new Grupo(gid);
            int oid=grp.oid();
            rs=buscamiembro_grp(oid,stm);
            rs.next();
            if (getBool(rs,"es_duenio") ||
                getBool(rs,"es_escritor")){
                logger.debug("Ejecutando update");
                stm.execute("update acl_miembros set es_lector = 'N' where "+
                            " acl_oid = "       +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo ='S'");
            }else{
                logger.debug("Ejecutando delete");
                stm.execute("delete from acl_miembros where "+
                            " acl_oid = "       +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo = 'S'");
           }
            tran.commit();
            in_transaction=false;
        } catch(SQLException e){
            logger.error(e.getMessage(),e);
            throw new SegWebException(299);
        } finally {
            if (in_transaction)
                tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs,300);
        }
        save();
        return this;
    }

    /**
     * Removes the writer flag from a group; the row stays when the group still reads or owns.
     */
    public synchronized ACL delgrpwriter(int gid) throws Exception{
        verif_save(304);
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        Transaction tran=null;
        boolean in_transaction=false;
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        }
        catch(SQLException e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,305);
            throw new SegWebException(305);
        }
        try{
            logger.debug("Ya pedi conexion a la base");
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;
            UsrGrpAdm uga=new UsrGrpAdm();
            AdmSes admses=new AdmSes();
            Usuario ejecutor=new Usuario(admses.getEjecutor_oid(),'O');
            logger.debug("Ya pedi el id del ejecutor");
            if (!ejecutor_valido(stm,rs,ejecutor,uga))
                throw new SegWebException(308);
            logger.debug("Ya valide el ejecutor");
            if (!admses.estaLogueado(ejecutor.uid()))
                throw new SegWebException(309);
            // Requires the writer flag so that the row read below exists.
            if (!isgrpwriter(gid))
                throw new SegWebException(310);
            logger.debug("Ya valide todas las precondiciones");
            Grupo grp=new Grupo(gid);
            int oid=grp.oid();
            rs=buscamiembro_grp(oid,stm);
            rs.next();
            if (getBool(rs,"es_lector") ||
                getBool(rs,"es_duenio")){
                stm.execute("update acl_miembros set es_escritor = 'N' where "+
                            " acl_oid = "       +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo='S'");
            } else {
                stm.execute("delete from acl_miembros where "+
                            " acl_oid = "       +acl_oid+
                            " AND miembro_oid = "+oid+
                            " AND es_grupo='S'");
            }
            tran.commit();
            in_transaction=false;
        } catch(SQLException e){
            logger.error(e.getMessage(),e);
            throw new SegWebException(306);
        } finally {
            if (in_transaction)
                tran.rollback();
            Libera.liberabase(dbConnectionManager,conn,stm,rs,307);
        }
        save();
        return this;
    }

    /**
     * Returns the groups that own this list as Grupo objects. The first two numbers are the codes
     * grpalgo raises on connection and query failure; the third is handed to Libera.liberabase.
     */
    public ArrayList grpowners() throws Exception{
        return grpalgo("es_duenio","S",
                       311,
                       312,
                       313);
    }

    public ArrayList grpreaders() throws Exception{
        return grpalgo("es_lector","S",
                       314,
                       315,
                       316);
    }

    public ArrayList grpwriters() throws Exception{
        return grpalgo("es_escritor","S",
                       317,
                       319,
                       318);
    }

    /**
     * Users with the owner flag, returned as Usuario objects because tipo is "N".
     */
    public ArrayList usrowners() throws Exception{
        return grpalgo("es_duenio","N",
                       332,
                       333,
                       343);
    }

    public ArrayList usrreaders() throws Exception{
        return grpalgo("es_lector","N",
                       335,
                       336,
                       337);
    }

    public ArrayList usrwriters() throws Exception{
        return grpalgo("es_escritor","N",
                       338,
                       339,
                       340);
    }

    /**
     * Shared query for the six list getters. que names the flag column and tipo the es_grupo
     * value; the result holds Grupo objects for "S" and Usuario objects for any other value. It
     * calls neither verif_save nor Transaction, so on an unsaved list it queries with acl_oid 0.
     */
    private ArrayList grpalgo(String que, String tipo,
                              int sqlantes, int sql, int sqldespues) throws Exception{
        // Starts empty, so a list with no matching member yields an empty ArrayList, not null.
        ArrayList ret=new ArrayList();
        DBConnectionManager dbConnectionManager=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs=null;
        // Here any Exception from the pool is caught, not just SQLException, and reported with the
        // sqlantes code.
        try{
            dbConnectionManager=DBConnectionManager.getInstance();
            conn=dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm=conn.createStatement();
        } catch (Exception e){
            logger.error(e.getMessage(),e);
            Libera.liberabase(dbConnectionManager,conn,stm,rs,sqlantes);
            throw new SegWebException(sqlantes);
        }
        try{
            // Example: usrwriters passes que es_escritor and tipo N, giving a query for rows of
            // this list with es_escritor='S' and es_grupo='N'.
            rs=stm.executeQuery("select miembro_oid from acl_miembros where "+
                                "acl_oid ="+acl_oid+" and "+
                                que+"='S' and es_grupo='"+tipo+"'");
            // The group path returns from inside the try; the finally block still releases the
            // connection.
            if (tipo.equals("S")){
                while(rs.next())
                    ret.add(new Grupo(rs.getInt("miembro_oid"),'O'));
                return ret;
            }
            // Each remaining row becomes a Usuario built from its member oid.
            while(rs.next())
                ret.add(new Usuario(rs.getInt("miembro_oid"),'O'));
        } catch (SQLException e){
            logger.error(e.getMessage(),e);
            throw new SegWebException(sql);
        } finally {
            // sqldespues is passed to the release helper on every exit path, including the early
            // group return and the query failure.
            Libera.liberabase(dbConnectionManager,conn,stm,rs,sqldespues);
        }
        return ret;
    }
}
