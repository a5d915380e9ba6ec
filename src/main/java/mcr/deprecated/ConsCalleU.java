package mcr.deprecated;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;

import mcr.utils.pool.DBConnectionManager;

/**
	TABLA
	<PRE>
	nombre tabla:  "CONSCALLEU"
				descripcion  nombre de la calle o parte de ella que se quiere buscar
	methodos  setNom_calle_leg(c) *
	cambia el nombre de calle
	getNom_calle_leg() *
	permite obtener el nombre de calle
		getResult(); *
		Devuelve un Iterator con el resultado de la busqueda
	</PRE>
*/
public class ConsCalleU implements Serializable {

	public String nom_calle_leg;

    /** This data source */
    public DBConnectionManager DBPool;

	public ConsCalleU(){
		setNom_calle_leg ( "" );
	}

	public void setNom_calle_leg ( String c ) {
		nom_calle_leg = c.toUpperCase().trim();
	}

	public String getNom_calle_leg ( ){
		return nom_calle_leg;
	}

	public Iterator getResult( ) throws Exception {

		Connection connGral = null;
		PreparedStatement stm 	= null;
    	ResultSet rs	= null;
		
		try {

		      DBPool = DBConnectionManager.getInstance();
	      	  connGral = DBPool.getConnection("general");
		      if (connGral == null){
		        throw new Exception("No se pudo obtener la conexión");
		      }

	          stm = connGral.prepareStatement(
	        		"select nom_calle, cod_calle from calles " +
	        		"where nom_calle like ? "+
	        		"order by nom_calle",
	             	ResultSet.TYPE_SCROLL_INSENSITIVE,
	             	ResultSet.CONCUR_READ_ONLY);
	          stm.setString(1, "%"+ nom_calle_leg +"%");
	
	        rs = stm.executeQuery();
	
			RsTransform transformation = new RsTransform();
			Iterator iter = transformation.getRsHash( rs );
	
	        return iter;
	
		} catch (Exception e) {
			throw new Exception ("Error en ConsCalle: "+e);
		} finally {
		    if (rs != null) rs.close();
		    if (stm != null) stm.close();
		   	if (connGral != null) DBPool.freeConnection("general" , connGral );
		}
	} 

    /**  Returns this objects' DBConnectionManager */	
    public DBConnectionManager getDBPool() {
        return DBPool;
    }

    /**  Sets this objects connection pool */	
    public void setDBPool(DBConnectionManager DBPool) {
    	try {
        this.DBPool = DBPool;
    	} catch (Exception e) {
    		
    	}
    }

}
