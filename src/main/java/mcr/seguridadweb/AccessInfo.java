/*
 * Stores and loads rows of the accessinfo table, each of which ties an ai_oid key to an acl_oid in
 * the seguridadwebdb pool. The update flag records whether a row is already known for this
 * instance: save inserts a row with the next free oid or rewrites the existing one, and retr loads
 * a row and sets the flag. setDAC first checks the executor of the current session, then saves the
 * given ACL and points this row at it.
 */
package mcr.seguridadweb;

import ar.gov.lanrodor.segweb.SegWebException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

import org.apache.log4j.Logger;

public class AccessInfo
{
    // Constantes
    private static final String DATABASE_SEGWEB = "seguridadwebdb";

    /**
     * Key of the row; 0 until save or retr assigns it.
     */
    private int ai_oid = 0;
    /**
     * Key of the linked ACL, set by setDAC or retr and written by save.
     */
    private int acl_oid = 0;

    private boolean update = false; //indica si se debe hacer UPDATE o INSERT

    static Logger logger = Logger.getLogger("mcr.seguridadweb");

    public AccessInfo()
    {
    }

    /**
     * Constructor que recibe el identificador de la tabla
     *
     * @param oid
     * @throws Exception
     */
    public AccessInfo(int oid) throws Exception
    {
        // Throws SegWebException 145 if no row has this oid.
        retr(oid);
    }

    /**
     * Verifica que el ejecutor sea valido y este logueado,
     * graba la ACL pasada y la asigna a este AccessInfo
     *
     * @param acl
     */
    public void setDAC(ACL acl) throws Exception
    {
        UsrGrpAdm uga = new UsrGrpAdm();
        AdmSes admses = new AdmSes();

        // The executor is the uid bound to the current session id, so an unknown session resolves
        // to uid 1.
        Usuario ejecutor = new Usuario(admses.getEjecutor_oid(), 'O');
        logger.debug("Ya pedi el id del ejecutor");

        // Only user types 1 and 3 may assign an ACL; any other type gets error 151.
        if(!ejecutor_valido(ejecutor, uga))
        {
            throw new SegWebException(151);
        }

        logger.debug("Ya valide el ejecutor");

        if(!admses.estaLogueado(ejecutor.uid()))            // si no esta logueado
        {
            throw new SegWebException(150);                 // no puede hacerlo
        }
        logger.debug("Ya valide todas las precondiciones");

        // The ACL is saved first so that acl.acl_oid holds its key before this row stores it; in
        // the other order the row would keep the previous acl_oid.
        acl.save();
        this.acl_oid = acl.acl_oid;
        this.save();
    }

    public ACL acl() throws Exception
    {
        // A fresh object has ai_oid 0, so this looks up oid 0 and throws 145 when that row is
        // missing.
        if(!update)
        {
            retr(ai_oid);
        }
        return new ACL(acl_oid);
    }

    /**
     * Unlike acl(), this does not reload, so it uses whatever acl_oid is in memory.
     */
    public ACL getAcl() throws Exception
    {
        return new ACL(this.acl_oid);
    }

    /**
     * Si no ha sido actualizada
     * la crea
     * retorna el oid
     *
     * @return
     * @throws Exception
     */
    int getOid() throws Exception
    {
        // Reading the oid inserts the row on first use, so the returned key always exists in the
        // table.
        if(!update)
        {
            save();
        }
        return ai_oid;
    }

    /**
     * Si el registro es nuevo lo inserta con un nuevo oid,
     * si no lo actualiza.
     * Retorna el oid.
     *
     * @return
     * @throws Exception
     */
    int save() throws Exception
    {
        String SQL = "";
        DBConnectionManager dbConnectionManager = null;
        Connection conn = null;
        Statement stm = null;
        ResultSet rs = null;
        Transaction tran=null;
        boolean in_transaction=false;

        try
        {

            dbConnectionManager = DBConnectionManager.getInstance();
            conn = dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm = conn.createStatement();
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;


            synchronized (AccessInfo.class) { // one new oid at a time: max+1 and its insert commit together
            if (!update)
            {
                // max over an empty table gives NULL, which getInt reads as 0, so the first oid is
                // 1; with a max of 7 the new oid is 8.
                rs = stm.executeQuery("select max(ai_oid) from accessinfo");
                rs.next();
                ai_oid = rs.getInt(1) + 1;
                SQL = "insert into accessinfo (ai_oid, acl_oid) values (" + ai_oid + "," +
                        acl_oid + ")";
                update = true;
            }
            else
            {
                // The key is rewritten to its own value, so in effect only acl_oid changes.
                SQL = "update accessinfo set (ai_oid, acl_oid) = (" + ai_oid + ", " +
                        acl_oid + ") where ai_oid=" + ai_oid;
            }

            stm.execute(SQL);
            tran.commit();
            // Cleared after commit so the finally block rolls back only when the statement or
            // commit failed.
            in_transaction = false;
            }
        }
        catch (SQLException e)
        {
            logger.error(e.getMessage(), e);
            // in_transaction is still true here, so the finally block rolls back before the error
            // propagates.
            throw new SegWebException(134);
        }
        finally
        {
            if(in_transaction)
                tran.rollback();

            Libera.liberabase(dbConnectionManager,conn, stm, rs,135);

        }
        return (ai_oid);
    }

    void retr(int ai_oid) throws Exception
    {
        DBConnectionManager dbConnectionManager = null;
        Connection conn = null;
        Statement stm = null;
        ResultSet rs = null;

        try
        {

            dbConnectionManager = DBConnectionManager.getInstance();
            conn = dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm = conn.createStatement();
        }
        catch (SQLException e)
        {
            logger.error(e.getMessage(), e);

            // A connection failure releases whatever was obtained and reports 144; query failures
            // below report 142 instead.
            Libera.liberabase(dbConnectionManager,conn, stm, rs);

            throw new SegWebException(144);
        }

        try
        {


            rs = stm.executeQuery("select * from accessinfo where ai_oid =" + ai_oid);
            if (!rs.next())
            {
                // Not an SQLException, so it passes the catch unchanged; finally still releases
                // the connection.
                throw new SegWebException(145);
            }
            
            this.ai_oid = ai_oid;
            this.acl_oid = rs.getInt("acl_oid");
        }
        catch (SQLException e)
        {
            logger.debug(e);

            throw new SegWebException(142);
        }
        finally
        {
            Libera.liberabase(dbConnectionManager,conn, stm, rs);
        }
        // Reached only after a row was found, so save will update rather than insert.
        update = true;
    }

    private boolean ejecutor_valido(Usuario ejecutor, UsrGrpAdm uga) throws Exception
    {
        // Looks up the user's type through UsrGrpAdm; the result is true for tipoUsr 1 or 3.
        int tipo = uga.tusr(ejecutor.uid()).tipoUsr;
        if (tipo == 1 || tipo == 3)
        {
            return true;
        }
        return false;
    }
}
