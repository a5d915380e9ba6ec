/*
 * Keeps authentication records in the autent table, each holding a type, a token string and a
 * method. An object is built either from a token and method, or by loading a row by oid. save
 * inserts a row with the next free oid, or updates the current row when update() is used. match
 * checks a presented token against the stored one according to the method.
 */
package mcr.seguridadweb;

import ar.gov.lanrodor.core.MCRSystemException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import mcr.utils.exceptions.RolledBackException;
import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

import org.apache.log4j.Logger;

public class Autent
{
    // Constantes
    private static final String DATABASE_SEGWEB = "seguridadwebdb";

    private TokenAutent toa; //token de autenticacion
    private TAutent tau; //Tipo de Autenticacion
    private MAutent ma; //Metodo de autenticacion
    /**
     * Row key, set by retr or by save.
     */
    public int autent_oid;

    /**
     * Only update() sets this; retr does not, so calling save on a loaded object takes the insert
     * branch.
     */
    private boolean update = false; //indica si se debe hacer UPDATE o INSERT

    public Autent(TokenAutent ta, MAutent ma)
    //estoy creando una clave y metodo de autent nuevos
    {
        nuevaAut(ta, ma);
    }

    public Autent(int autent_oid)
    {
        nuevaAut(autent_oid);
    }

    public Autent nuevaAut(TokenAutent ta, MAutent ma)
    {
        this.ma = ma;
        // Only method 0 is recognized; any other value keeps ma but leaves the token and type
        // unchanged.
        switch (ma.metodo)
        {
            case 0:
                this.toa = ta;
                tau = new TAutent();
                break;
        }
        return this;
    }

    public Autent nuevaAut(int autent_oid)
    {
        retr(autent_oid);
        return this;
    }

    private void retr()
    {
        // Built from the field, which is why retr(int) assigns autent_oid before calling this.
        String SQL = "select * from autent where autent_oid=" + autent_oid;
        DBConnectionManager Pool=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs = null;
        Transaction tran=null;
        boolean in_transaction=false;
        try
        {

            Pool=DBConnectionManager.getInstance();
            conn = Pool.getConnection(DATABASE_SEGWEB);
            stm = conn.createStatement();
        }
        catch( SQLException e)
        {
            Libera.liberabase(Pool,conn, stm, rs);
            throw new MCRSystemException("Error code 123",e);
        }

        try
        {
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;

            rs = stm.executeQuery(SQL);
            rs.next();
            // The stored token is trimmed, and tipo_autent feeds both the token and the type
            // object.
            toa = new TokenAutent(rs.getString("token_string").trim(), rs.getInt("tipo_autent"),true);
            tau = new TAutent(rs.getInt("tipo_autent"));
            ma =  new MAutent(rs.getInt("mautent"));
            tran.commit();
            in_transaction=false;
        }
        catch (SQLException e)
        {
            throw new MCRSystemException("Error code 124",e);
        }
        finally
        {
            if(in_transaction)
            {
                try
                {
                    // A failed rollback is wrapped with the same code 124 as a failed read.
                    tran.rollback();
                }
                catch(RolledBackException re)
                {
                    throw new MCRSystemException("Error code 124",re);
                }
            }
                
            Libera.liberabase(Pool,conn, stm, rs);
        }
    }    

    private void retr(int autent_oid)
    {
        this.autent_oid = autent_oid;
        retr();
    }

    public int save() throws Exception
    {
        String SQL = "";
        int ret = 0;
        boolean con_token = false; //indica si el SQL lleva el token como parametro
        DBConnectionManager Pool=null;
        Connection conn=null;
        Statement stm=null;
        ResultSet rs = null;
        Transaction tran=null;
        boolean in_transaction=false;

        try
        {

            Pool=DBConnectionManager.getInstance();
            conn = Pool.getConnection(DATABASE_SEGWEB);
            stm = conn.createStatement();
        }
        catch( SQLException e)
        {
            Libera.liberabase(Pool,conn, stm, rs);
            throw new MCRSystemException("Error al conectar a la base de datos - 126",e);
        }
        try
        {
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;

            synchronized (Autent.class) { // one new oid at a time: max+1 and its insert commit together
            // Only type 0 builds a statement; its token always goes in as the single ? parameter.
            switch (tau.tipo)
            {
                case 0:
                    if (!update)
                    {
                        //es nuevo
                        rs = stm.executeQuery("select max(autent_oid) from autent");
                        rs.next();
                        // Next key is the current maximum plus one, e.g. 12 becomes 13; the class
                        // lock keeps two saves from picking the same value.
                        ret = rs.getInt(1) + 1;
                        SQL = "insert into autent (autent_oid, tipo_autent, token_string, mautent)" + " values (" + ret + " ," + tau.tipo + ", ?, " + ma.metodo + ")";
                    }
                    else
                    {
                        //actualizacion
                    SQL = "update autent set tipo_autent=" + tau.tipo + ", token_string=?, mautent=" + ma.metodo + " where autent_oid=" + autent_oid;
                    // An update keeps the current key, so ret returns the same oid.
                    ret = this.autent_oid;
                    }
                    con_token = true;
                    break;
            }

            PreparedStatement pstm = conn.prepareStatement(SQL);
            try
            {
                if (con_token)
                    pstm.setString(1, String.valueOf(toa.contr));
                pstm.execute();
            }
            finally
            {
                pstm.close();
            }
            tran.commit();
            in_transaction=false;
            }

        }
        catch (SQLException e)
        {
            // Logs the SQL text and driver error code before wrapping the error as 127.
            Logger.getRootLogger().error("Error SQL=" + SQL + "\n " + e.getErrorCode() + " --- " + e.getMessage(), e);
            throw new MCRSystemException("Error al consultar la base de datos - 127",e);
        }
        finally
        {
            if(in_transaction)
                tran.rollback();

            Libera.liberabase(Pool,conn, stm, rs);
        }
        // After an insert the object holds the new key, but update stays false, so a second save
        // inserts again.
        this.autent_oid = ret;
        return (ret);
    }

    void update() throws Exception
    {
        // Forces the update branch so the row keyed by autent_oid is rewritten instead of a new
        // one being added.
        this.update = true;
        save();
    }

    public int tipo()
    {
        return tau.tipo;
    }

    public TokenAutent token()
    {
        return toa;
    }

    public int metodo()
    {
        return ma.metodo;
    }

    public boolean match(TokenAutent ta)
    {
        //determina si la autenticacion es correcta con esta informacion
        switch (ma.metodo)
        {
            case 0:
                // Method 0 compares the presented contr with the stored contr by equals.
                return ta.contr.equals(toa.contr);
        }
        // Any method other than 0 never matches.
        return false;
    }
}
