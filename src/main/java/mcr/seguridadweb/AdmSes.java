package mcr.seguridadweb;

import ar.gov.lanrodor.core.MCRSystemException;
import ar.gov.lanrodor.segweb.SegWebException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import mcr.utils.exceptions.RolledBackException;
import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

import org.apache.log4j.Logger;

/**
 * Seguridad Web
 * <p/>
 * Información general de la clase
 * Permite manejar la tabla de sesiones, para verificar la logueacion de los
 * usuarios.
 */
public class AdmSes
{
    // Constantes
    private static final String DATABASE_SEGWEB = "seguridadwebdb";
    private static final int ERROR_80 = 80;
    private static final int ERROR_93 = 93;



    private String sesionid;
    private static Logger logger = Logger.getLogger("mcr.seguridadweb");

    /**
     * Construye un objeto AdmSes sin ningún parametro de entrada.
     */
    public AdmSes()
    {
    }

    /**
     * Construye un objeto AdmSes con iniciando su SesionID con el ID
     * de sesión pasado como parámetro
     * @param sesionid (El ID de la Sesión)
     */
    public AdmSes(String sesionid)
    {
        this.sesionid = sesionid;
    }



    /**
     * Metodo que retorna el ID de Sesión en uso.
     * @return (ID de Sesion)
     */
    public String getSesionID()
    {
        logger.debug("Entrando a getSesionID");
        logger.debug("Retornando: " + sesionid);
        return sesionid;
    }

    /**
     * Asigna el uid al sesionid, y graba estos datos en la tabla sesion,
     * junto con la hora del sistema.
     * @param uid
     */
    public void setLogueado(int uid)
    {
        logger.debug("Entrando");
        logger.debug("El uid es: " + uid);

        DBConnectionManager dbConnectionManager = null;
        Connection conn = null;
        Statement stm = null;
        ResultSet rs = null;
        Transaction tran = null;
        boolean in_transaction=false;
        Calendar now = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ahora = "'" + formatter.format(now.getTime()) + "'";
        try
        {

            dbConnectionManager = DBConnectionManager.getInstance();
            conn = dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm = conn.createStatement();

        }
        catch (SQLException e)
        {
            Libera.liberabase(dbConnectionManager,conn, stm, rs);
            throw new MCRSystemException("Error codigo: " + ERROR_80, e);
        }
        logger.debug("Conexion a BD OK");

        try
        {

            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;

            String sql = "insert into sesiones (uid, sesionid, inicio) values (" + uid + ", ?, " + ahora + ")";
            logger.debug(sql);
            PreparedStatement pstm = conn.prepareStatement(sql);
            try
            {
                pstm.setString(1, String.valueOf(sesionid));
                pstm.execute();
            }
            finally
            {
                pstm.close();
            }
            
            tran.commit();
            in_transaction=false;
            logger.debug("commit ok");
         }
        catch (SQLException e)
        {
            throw new MCRSystemException("Error codigo: 81", e);
        }
         finally
         {
            try {
            if( in_transaction )
            {
                logger.warn("Estaba en transaccion, haciendo rollback");
                try
                {
                    tran.rollback();
                }
                catch( RolledBackException re )
                {
                    throw new MCRSystemException("Estaba en transaccion, haciendo rollback",re);
                }
                
            }
            } finally {
            Libera.liberabase(dbConnectionManager,conn, stm, rs );
            }
         }
    }

    /**
     * Consulta la tabla de sesiones con el sesionid y con el tiempo.
     * Retorna true en caso de encontrar el registro o false en caso
     * contrario.
     * @param sesionid
     * @return
     */
    public boolean estaLogueado(String sesionid) throws Exception
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return busca("select * from sesiones where sesionid=? and inicio > '" + sdf.format(c.getTime()) + "'", String.valueOf(sesionid));
    }

    /**
     * Busca un uid en las tablas de sesiones y retorna TRUE
     * si lo encuentra en una sesion iniciada en el ultimo dia
     *
     * @param uid
     * @return
     * @throws Exception
     */
    public boolean estaLogueado(int uid) throws Exception
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return busca("select * from sesiones where uid=" + uid + " and inicio > '" + sdf.format(c.getTime()) + "'");
    }


    /**
     * Recibe un SQL con un select a la tabla de sesiones y los valores
     * de sus parametros.
     * Retorna true si encuentra al menos un registro, false en caso
     * contrario.
     * @param SQL
     * @param params
     * @return
     */
    private boolean busca(String SQL, String... params) throws Exception
    {
        DBConnectionManager dbConnectionManager = null;
        Connection conn = null;
        Statement stm = null;
        ResultSet rs = null;
        Transaction tran = null;
        boolean in_transaction=false;
        boolean ret = false;


        try
        {

            dbConnectionManager = DBConnectionManager.getInstance();
            conn = dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm = conn.createStatement();

        }
        catch (SQLException e)
        {
            logger.error(e.getMessage(), e);

            Libera.liberabase(dbConnectionManager,conn, stm, rs);
            throw new SegWebException(ERROR_93);
        }

        try
        {
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;

            PreparedStatement pstm = conn.prepareStatement(SQL);
            try
            {
                for (int i = 0; i < params.length; i++)
                    pstm.setString(i + 1, params[i]);

                rs = pstm.executeQuery();
                if (rs.next())
                    ret = true;
                else
                    ret = false;
            }
            finally
            {
                pstm.close();
            }

            tran.commit();
            in_transaction=false;

        }
        catch (SQLException e)
        {
            logger.error(e.getMessage(), e);
            throw new SegWebException(94);
        }
        finally
        {
            if(in_transaction)
                tran.rollback();

            Libera.liberabase(dbConnectionManager,conn, stm, rs);
        }
        return (ret);
    }

    /**
     * Retorna el uid asociado al sesionid, o 1 si no lo encuentra.
     * @param sesionid
     * @return
     */
    public int getUid(String sesionid) throws Exception
    {
        DBConnectionManager dbConnectionManager = null;
        Connection conn = null;
        Statement stm = null;
        ResultSet rs = null;
        Transaction tran = null;
        boolean in_transaction=false;
        int ret = 0;


        try
        {

            dbConnectionManager = DBConnectionManager.getInstance();
            conn = dbConnectionManager.getConnection(DATABASE_SEGWEB);
            stm = conn.createStatement();

        }
        catch (SQLException e)
        {
            logger.error(e.getMessage(), e);

            Libera.liberabase(dbConnectionManager,conn, stm, rs);
            throw new SegWebException(181);
        }

        try
        {
            tran=new Transaction();
            tran.begin(conn);
            in_transaction=true;

            PreparedStatement pstm = conn.prepareStatement("select uid from sesiones where sesionid=?");
            try
            {
                pstm.setString(1, String.valueOf(sesionid));
                rs = pstm.executeQuery();
                if (rs.next())
                {
                    ret = rs.getInt("uid");
                }
                else
                    ret = 1;
            }
            finally
            {
                pstm.close();
            }

            tran.commit();
            in_transaction=false;

        }
        catch (SQLException e)
        {
            logger.error(e.getMessage(), e);
            throw new SegWebException(182);
        }
        finally
        {
            if(in_transaction)
                tran.rollback();

            Libera.liberabase(dbConnectionManager,conn, stm, rs);
        }
        return (ret);
    }


    public int getEjecutor_oid() throws Exception
    {
         Session_id sid = new Session_id();
         return getUid(sid.getSessionid());
    }

}
