package mcr.seguridadweb;

import ar.gov.lanrodor.core.MCRSystemException;
import ar.gov.lanrodor.segweb.SegWebException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import mcr.utils.exceptions.RolledBackException;
import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

import org.apache.log4j.Logger;

/**
 * Grupo de seguridad web
 */
public class Grupo {

	private static final String DATABASE_SEGWEB = "seguridadwebdb";

    private int grupoOid;

	private int gid;

	private String nombre;

	private int duenio;

	static Logger logger = Logger.getLogger("mcr.seguridadweb");

	/**
	 * Constructor
	 * @param gid
	 * @param grupoOid
	 * @param nombre
	 * @param duenio
	 */
	public Grupo(int gid, int grupoOid, String nombre, int duenio) {
        this.gid = gid; 
		this.grupoOid=grupoOid; 
		// Names are held trimmed, as every retrieval method also trims them. A null nombre fails
		// here with NullPointerException.
		this.nombre = nombre.trim();
		this.duenio = duenio;
	}

	/**
	 * Constructor por oid de grupo
	 * @param grupo_oid
	 * @param d
	 * @throws Exception
	 */
	public Grupo(int grupo_oid, char d) throws Exception {
       // The char argument is never read. It only gives this oid-based constructor a signature
       // distinct from Grupo(int gid).
       retr( grupo_oid ) ;
        // Lee datos
	}
	 
	/**
	 * Constructor
	 * @param gid Id de grupo
	 */
    public Grupo(int gid) {
	    this.gid=gid;
        // Fills grupoOid, nombre and duenio from the row with this gid. No matching row ends in
        // MCRSystemException.
        retr_gid();             //Lee datos
    }

/**
 * Constructor
 * @param nombre nombre de grupo
 * @throws Exception
 */
	public Grupo(String nombre) throws Exception {
		// Trimmed before the lookup, so retr_nomgrupo searches with the trimmed text.
		this.nombre = nombre.trim();

		retr_nomgrupo();            // Lee datos
	}

	/**
	 * Constructor
	 * @param gid id de grupo
	 * @param nomgrupo nombre de grupo
	 * @throws Exception
	 */
	public Grupo(int gid, String nomgrupo) throws Exception {
		AdmSes ad = new AdmSes();
		// The executor of the current session becomes the owner. Nothing is stored until save() is
		// called.
		nuevogrp(ad.getEjecutor_oid(), gid, nomgrupo);
	}

	/**
	 * Carga los datos del grupo nuevo y devuelve el propio objeto
	 * @param ejecutor_oid oid del ejecutor, queda como duenio
	 * @param gid
	 * @param nomgrupo
	 * @return este grupo
	 */
	public Grupo nuevogrp(int ejecutor_oid, int gid, String nomgrupo) {
		this.gid = gid;
		this.nombre = nomgrupo.trim();
		this.duenio = ejecutor_oid;
		return this;
	}

	/**
	 * Duplica las comillas simples para poder incluir el texto en un literal SQL
	 * @param texto
	 * @return texto escapado
	 */
	private static String escaparSql(String texto) {
		// Example: d'Ar becomes d''Ar, which the database reads back as d'Ar. A null argument
		// returns null.
		return texto == null ? null : texto.replace("'", "''");
	}

	/**
	 * Almacena los campos en la base de datos
	 * @return grupo_oid del grupo modificado o creado
	 * @throws Exception
	 */

	int save()
		throws Exception {
		DBConnectionManager Pool=null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;
		Transaction tran = null;
		boolean in_transaction = false;
		boolean update = false;

		try {
			Pool = DBConnectionManager.getInstance();
			conn = Pool.getConnection(DATABASE_SEGWEB);
			stm = conn.createStatement();
		} catch (SQLException e) {
			logger.error("Error: ", e);
			Libera.liberabase(Pool,conn,stm,rs,89);
			throw new SegWebException(90);
		}

		try {
			tran = new Transaction();
			tran.begin(conn);
			in_transaction = true;
			
			String SQL;
			// update starts false and is never set in this method, so save always takes the insert
			// branch.
			synchronized (Grupo.class) { // one new oid at a time: max+1 and its insert commit together
			if (!update) {
				// inserta
				rs = stm.executeQuery("select max(grupo_oid) from grupos" );
				rs.next();
				// On an empty table max() returns SQL NULL, getInt gives 0 and the first group
				// gets oid 1. Otherwise a max of 41 gives 42.
				this.grupoOid = rs.getInt(1) + 1;
				rs.close();
				// The name goes through escaparSql because the statement is built by
				// concatenation. The numbers are ints and need no quoting.
				SQL="insert into grupos (grupo_oid, gid, nomgrupo, duenio) values ("+this.grupoOid+", "+this.gid+", '"+escaparSql(this.nombre)+"', "+this.duenio+") ";
			} else {
				// actualiza
				SQL="update grupos (gid, nomgrupo, duenio) values ("+this.gid+", '"+escaparSql(this.nombre)+"', "+this.duenio+") "+"where grupo_oid="+this.grupoOid;
			}
			stm.execute(SQL);
			stm.close();

			tran.commit();
			// Cleared right after commit, so the finally block rolls back only when something
			// failed before the commit.
			in_transaction = false;
			}
		} catch (SQLException e) {
			logger.error("Error: ", e);
			throw new SegWebException(91);
		} finally {
			if (in_transaction) {
				tran.rollback();
			}
			Libera.liberabase(Pool,conn,stm,rs,89);
		}
		return this.grupoOid;
	}

	/**
	 * Recupera informacion de grupos
	 * @param grupo_oid
	 * @throws Exception
	 */
	void retr(int grupo_oid) throws Exception {
		this.grupoOid=grupo_oid;
		retr();
	}

	/**
	 * Recupera los datos de un grupo determinado
	 * @throws Exception
	 */
	void retr() throws Exception
	{
		String SQL="select * from grupos where grupo_oid="+this.grupoOid;

		DBConnectionManager Pool=null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;

		try {
			Pool = DBConnectionManager.getInstance();
			conn = Pool.getConnection(DATABASE_SEGWEB);
			stm = conn.createStatement();
		} catch (SQLException e) {
			logger.error("Error: ", e);
			Libera.liberabase(Pool,conn,stm,rs);
			throw new SegWebException(244);
		}

		try {
			rs = stm.executeQuery(SQL);
			// No row for grupoOid gives 348, a failed query 245 and a failed connection 244.
			if (!rs.next()) {
				throw new SegWebException(348);
			}
			gid = rs.getInt("gid");
			nombre = rs.getString("nomgrupo").trim();
			duenio = rs.getInt("duenio");
		} catch (SQLException e) {
			logger.debug( e );
			throw new SegWebException(245);
		} finally {
			Libera.liberabase(Pool,conn,stm,rs);
		}
	}

	/**
	 * Recupera datos de un grupo determinado
	 * completa los campos del objeto invocante
	 */
	private void retr_gid() {
		String SQL = "select * from grupos where gid="+ gid;
		DBConnectionManager Pool = null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;
		Transaction tran = null;
		boolean in_transaction = false;
		/*
		 * Proceso de conexion con la base
		 */
		try {
			Pool = DBConnectionManager.getInstance();
			conn = Pool.getConnection(DATABASE_SEGWEB);
			stm = conn.createStatement();
		} catch (SQLException e) {
			logger.error("Error: ", e);
			Libera.liberabase(Pool, conn, stm, rs);
			throw new MCRSystemException("Error 244",e );
		}
		/*
		 * Ejecucion propiamente dicha de una transaccion
		 */
		try {
			tran = new Transaction();
			tran.begin(conn);
			in_transaction = true;
			rs = stm.executeQuery(SQL);
			if (!rs.next()) {
				throw new MCRSystemException("Error al obtener datos de grupo (246).");
			}
			grupoOid= rs.getInt("grupo_oid");
			nombre = rs.getString("nomgrupo").trim();
			duenio = rs.getInt("duenio");
			tran.commit();
			in_transaction = false;
		} catch (SQLException e) {
			logger.error("Error: ", e);
			throw new MCRSystemException("Error al obtener datos de grupo (245).",e );
		}finally {
			if (in_transaction) {
				try {
					// A rollback failure is ignored, so the exception that caused the rollback is
					// the one that propagates.
					tran.rollback();
				}catch (RolledBackException e) {
					// se ignora el error del rollback
				}
			}
			Libera.liberabase(Pool, conn, stm, rs);
		}
	}

/**
 *  Recupera datos de un grupo determinado
 *
 */
	void retr_nomgrupo() throws SegWebException
	{
		String SQL="select * from grupos where nomgrupo=?";
		DBConnectionManager Pool=null;
		Connection conn = null;
		PreparedStatement stm = null;
		ResultSet rs = null;
		/*
		 * Proceso de conexion con la base
		 */
		try {
			Pool = DBConnectionManager.getInstance();
			conn = Pool.getConnection(DATABASE_SEGWEB);
			stm = conn.prepareStatement(SQL);
		} catch (SQLException e) {
			logger.error("Error: ", e);
			Libera.liberabase(Pool,conn,stm,rs);
			throw new MCRSystemException("Error de conexion a seguridad web - 244");

		}
		/*
		 * Ejecucion propiamente dicha de un SQL
		 */
		try {
			// The name must match exactly. When several rows share it, only the first one read is
			// used.
			stm.setString(1, this.nombre);
			rs = stm.executeQuery();
			if (rs.next()) {
				gid = rs.getInt("gid");
				grupoOid = rs.getInt("grupo_oid");
				nombre = rs.getString("nomgrupo").trim();
				duenio = rs.getInt("duenio");
			} else {
				throw new SegWebException(246);
			}
		} catch (SQLException e) {
			logger.error("Error: ", e);
			throw new MCRSystemException("Error al ejecutar la consulta - 245");
		}finally {
			Libera.liberabase(Pool,conn,stm,rs);
		}
	}

	/**
	 * Chequea si un usuario es administrador del grupo
	 * @param uid id del usuario
	 * @return true o false
	 * @throws Exception
	 */
	public boolean esadmin(int uid) throws Exception {
		return esalgo(uid,  0, 192, 193, 194) ;
	}

	/**
	 * Chequea si uid es miembro del grupo con el tipo de miembro dado
	 * @param uid id del usuario o del grupo
	 * @param tipomiembro 0 administrador, 1 usuario, 2 grupo
	 * @param sql1 codigo de error de conexion
	 * @param sql2 codigo de error de consulta
	 * @param sql3 codigo para liberabase
	 * @return true o false
	 * @throws Exception
	 */
	private boolean esalgo(int uid, int tipomiembro, int sql1, int sql2, int sql3)
		throws Exception {
		ResultSet rs = null;
		Statement stm = null;
		DBConnectionManager Pool=null;
		Connection conn = null;

		Pool = DBConnectionManager.getInstance();
		conn = Pool.getConnection(DATABASE_SEGWEB);
		// Checked before the try, so a null connection is reported with sql1 and nothing is
		// released.
		if (conn==null) {
			throw new SegWebException(sql1);
		}
		try {
			stm = conn.createStatement();
			int oid;
			try {
				// Types 0 and 1 resolve a user uid through Usuario. Type 2 resolves a group gid,
				// passing -1 as the not-found code.
				if (tipomiembro == 0 || tipomiembro == 1 ) {  //es un usuario
					oid = (new Usuario( uid, 'U')).getUsuarioOid() ;
				} else {
			        oid = gid2oid(uid, -1, sql1, sql2, sql3);
				}
			} catch (SegWebException e) {
				logger.error("Error: ",e);
				switch (e.getCode()) {
				// A member that can't be resolved (-1 from gid2oid, or 86) is answered as not
				// belonging; every other code is rethrown.
				case -1:
				case 86:
					return false;
				default:
					throw e;
				}
			}
			rs = stm.executeQuery("select miembro_oid from miembros_grupos where grupo_oid="+this.grupoOid+" AND tipo_miembro = "+tipomiembro+" AND miembro_oid = "+ oid  );
			if (rs.next()) {
				return true;
			} else {
				return false;
			}				
		} catch (SQLException e) {
			logger.error("Error: ", e);
			throw new SegWebException(sql2);
		} finally {
				Libera.liberabase(Pool,conn,stm,rs,sql3);
		}
	}
	
	
	/**
	 * Chequea si el usuario es miembro del grupo
	 * @param uid id del usuario
	 * @return true o false
	 * @throws Exception
	 */
	public boolean esusuario(int uid)
		throws Exception {
			return esalgo(uid, 1, 195, 196, 197) ;
	}

	/**
	 * Chequea si el grupo gid es miembro de este grupo
	 * @param gid id del grupo
	 * @return true o false
	 * @throws Exception
	 */
	boolean esgrupo(int gid)
		throws Exception {
			return esalgo(gid, 2, 198, 199, 200) ;
	}

	/**
	 * Agrega un usuario como administrador del grupo 
	 * @param uid id del usuario
	 * @return este grupo
	 * @throws Exception
	 */
	public Grupo addadmin(int uid) throws Exception {
		// The uid is resolved before any permission check, so an unknown user fails first.
		int oid = this.uid2oid(uid,207);
		
		if (!this.esgrpadmin()) {
			throw new SegWebException(205);
		}
		// Keeps a user from getting a second admin row in the same group.
		if (this.esadmin(uid)) {
			throw new SegWebException(206);
		}
		if (!this.estalogueado()) {
			throw new SegWebException(204);
		}
		CorrerSQL("insert into miembros_grupos (grupo_oid, miembro_oid, tipo_miembro) values (" + this.grupoOid + ", "+oid+", 0) ",
				  201,202,203);
		return this;
	}
	
	/**
	 * Correr SQL es una rutina auxiliar que recibe el comando SQL, la accion que se esta ejecutando para mandar errores utiles y
	 * los valores de sql para liberabase 
	 * @param SQL
	 * @param antes Error antes de commit
	 * @param medio Error durante el commit
	 * @param despues Errror de despues del commit
	 * @throws Exception
	 */
    private void CorrerSQL(String SQL, int antes, int medio, int despues) throws Exception {
        DBConnectionManager Pool=null;
        Connection conn = null;
        Statement stm = null;
        ResultSet rs = null;
        Transaction tran = null;
        boolean in_transaction = false;

      	try {
      		Pool = DBConnectionManager.getInstance();
        	conn = Pool.getConnection(DATABASE_SEGWEB);
        	stm = conn.createStatement();
    		tran = new Transaction();
    		tran.begin(conn);
    		in_transaction = true;
      	} catch (Exception e) {
			logger.error("Error: ", e);
    		if (in_transaction) {
				tran.rollback();
    		}
      		Libera.liberabase(Pool,conn,stm,rs,antes);
      		throw new SegWebException(antes);
		}
		
      	try {
      		stm.execute(SQL);
      		stm.close();
            
            tran.commit();
            in_transaction = false;
         } catch (SQLException e) {
			logger.error("Error: ", e);
         	throw new SegWebException(medio);
         }finally{
      		// Reached with in_transaction set only when execute or commit failed, after medio was
      		// thrown.
      		if ( in_transaction ) {
          		tran.rollback();
      		}
            Libera.liberabase(Pool,conn,stm,rs,despues);
         }
    }

/**
 * Agrega un usuario al grupo
 * @param uid id del usuario
 * @return Grupo (actual)
 * @throws Exception
 */
 	public Grupo addusr(int uid) throws Exception {
		int oid = this.uid2oid(uid,216);

		if (!this.esgrpadmin())
			throw new SegWebException(217);

		if (this.esusuario(uid))
			throw new SegWebException(218);

		if (!this.estalogueado())
			throw new SegWebException(219);

    
        CorrerSQL("insert into miembros_grupos (grupo_oid, miembro_oid, tipo_miembro) values (" + this.grupoOid + ", "+oid+", 1) ",
		  220,221,222);
       
		return this;
	}

	
	/**
	 * Agrega un usuario al grupo
	 * @param u
	 * @throws Exception
	 */
    public void addUser(Usuario u) throws Exception {
		
		if (!this.esgrpadmin())
			throw new SegWebException(217);

		if (this.esusuario(u.getUid()))
			throw new SegWebException(218);

		if (!this.estalogueado())
			throw new SegWebException(219);

    
        // Unlike addusr, the oid comes from the given Usuario, so no uid lookup is done here.
        CorrerSQL("insert into miembros_grupos (grupo_oid, miembro_oid, tipo_miembro) values (" + this.grupoOid + ", "+u.getUsuarioOid()+", 1) ",
		  220,221,222);
       
	}

	
	/**
	 * Agrega un grupo como miembro de este grupo, controlando que no se formen ciclos
	 * @param gid id del grupo a agregar
	 * @return este grupo
	 * @throws Exception
	 */
	public Grupo addgrp(int gid) throws Exception {
        logger.debug("Entrando a addgrp");
        logger.debug( "addgrp "+gid+" al grupo: " + this.gid  ) ;
	    // Reloads gid, nombre and duenio from the row for grupoOid, replacing any in-memory values
	    // before the checks.
	    this.retr();
		 
		int nuevooid = this.gid2oid(gid,208,210,211,212);
		
		// A group may not be added to itself. cierra only walks the members of nuevooid, so it
		// would not catch nuevooid being this group.
		if (this.esgrupo(gid) || nuevooid == grupoOid )
			throw new SegWebException(214);
	
		if (!this.estalogueado())
			throw new SegWebException(213);

		if (!this.esgrpadmin()) {
			throw new SegWebException(215);
		}
	
		System.out.println( "Despues de es grupo: gid_a_agregar="+gid+" cuyo oid es " + nuevooid + " y el oid de este es " + this.grupoOid);
	
		HashSet s = new HashSet();
		s.add(this.grupoOid);
		logger.debug("addgrp "+gid+" al grupo: " + this.gid + " probando " +
  				"cierra(" + this.grupoOid + "," + nuevooid + "," + s );
		// 209 is raised when the group being added already contains this one, directly or through
		// nested groups.
		if (!this.cierra(this.grupoOid, nuevooid, s)) {
			throw new SegWebException(209);
		}
        
        CorrerSQL("insert into miembros_grupos (grupo_oid, miembro_oid, tipo_miembro) values ("+this.grupoOid+", "+nuevooid+", 2) ",
                          201,202,203);

		return this; 
	}

	/**
	 * Quita un administrador del grupo
	 * @param uid id del administrador
	 * @return este grupo
	 * @throws Exception
	 */
	public Grupo deladmin(int uid)
		throws Exception {
		int oid = this.uid2oid(uid,223);

		if (!this.esgrpadmin()) {
			throw new SegWebException(224);
		}
	
		if (!this.esadmin(uid)) {
			throw new SegWebException(225);
		}
		
		if (!this.estalogueado()) {
			throw new SegWebException(226);
		}
        
        CorrerSQL( "delete from miembros_grupos where grupo_oid="+
        			this.grupoOid+" AND miembro_oid = "+oid+" AND tipo_miembro= 0 ",
                    227,228,229);
       
        
        return this;
	}
	
	
	/**
	 * Quita un usuario del grupo, si el ejecutor es adm del grupo, esta logueado y uid es miembro
	 * @param uid
	 * @return este grupo
	 * @throws Exception
	 */
	public Grupo delusr(int uid) throws Exception {
		int oid = this.uid2oid(uid,223);

		if (!this.esgrpadmin()) {
			throw new SegWebException(237);
		}

		if (!this.esusuario(uid)) {
			throw new SegWebException(238);
		}

		if (!this.estalogueado()) {
			throw new SegWebException(239);
		}

        CorrerSQL( "delete from miembros_grupos where grupo_oid="+
        			this.grupoOid+" AND miembro_oid = "+ oid +" AND tipo_miembro= 1 "
        		,  240, 241,242);
       
		return this; 
	}
	
 
 	/**
	 * Quita un grupo miembro de este grupo
	 * @param gid
	 * @return grupo actual
	 * @throws Exception
	 */
	public Grupo delgrp(int gid)
		throws Exception {
		int nuevooid = this.gid2oid(gid, 230, 231, 232, 233);
	
		if (!this.esgrupo(gid) )
			throw new SegWebException(234);
	
		if (!this.estalogueado())
			throw new SegWebException(235);

		if (!this.esgrpadmin())
			throw new SegWebException(236);
    
        CorrerSQL(  "delete from miembros_grupos where grupo_oid = "+this.grupoOid+
                    " AND  miembro_oid = "+nuevooid + " AND tipo_miembro = 2",
                    231, 232, 233);
    
		return this; 
	}

	

	/**
	 * Verifica que agregar seguircon como miembro de oid no forme un ciclo de grupos
	 * @param oid
	 * @param seguircon
	 * @param grupos grupos ya recorridos
	 * @return true si no hay ciclo
	 * @throws Exception
	 */
	boolean cierra(int oid, int seguircon, HashSet grupos)
	  throws Exception {
		 int tmpgrp = 0;
		 logger.debug("Entre");
		 
		 logger.debug( "Llamada con el oid: " +oid+" seguircon es: " + seguircon + " y grupos es: " + grupos);
		 boolean resultado = true;
		 HashSet hs_grps = this.miembros_grupos(seguircon);    // grupos miembros de seguircon
		 logger.debug( "Los miembros de " + seguircon +" son: " + hs_grps);
		 Iterator iter_grps = hs_grps.iterator();
		 // The loop stops at the first branch that finds a loop. A group with no subgroups leaves
		 // resultado true.
		 while (iter_grps.hasNext() && resultado )  {
			tmpgrp = (Integer)(iter_grps.next());
			boolean contenido = grupos.contains(tmpgrp);
			logger.debug("tmpgrp es : "+tmpgrp+" y contenido es: "+contenido+"");
			// Reaching oid again means seguircon already contains oid through nested groups, so
			// adding seguircon under oid would close a loop. Example: A holds B; adding A to B
			// calls cierra(B, A, {B}), the members of A are {B}, and the check yields false.
			if  (tmpgrp == oid || contenido) {
				logger.debug("tmpgrp==oid || grupos.contains(tmpgrp)");
				resultado = false;
			} else {
				logger.debug(" no es el oid ni esta' contenido");
				// Each branch gets its own copy of the path. A group reached by two different
				// routes is therefore not taken for a cycle; only a group already on the current
				// route is.
				HashSet m = (HashSet)grupos.clone();
				m.add(tmpgrp);
				resultado = this.cierra( oid , tmpgrp, m );
			}
		 }
		 logger.debug( "Con el oid: " +oid+" seguircon es: " + seguircon + " y grupos es: " + grupos + "retorna: " + resultado);
		 return resultado;
	}


	/**
	 * Chequea si el usuario pertenece al grupo, directamente o a traves de sus grupos miembros
	 * @param usuario_oid
	 * @param grupo_oid
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean pertenece (int usuario_oid, int grupo_oid) throws Exception {
		HashSet hs_grp = null;
		// Direct members include administrators (types 0 and 1), so an admin of a nested group
		// also belongs.
		if (miembros_usuarios(grupo_oid).contains(usuario_oid)) {
			return true;
		}
		hs_grp = miembros_grupos(grupo_oid);
		Iterator iter_grps = hs_grp.iterator();
		// The recursion keeps no visited set. It ends only if the membership graph has no loops,
		// which addgrp keeps through cierra.
		while (iter_grps.hasNext() ) {
			if (pertenece(usuario_oid,(Integer)iter_grps.next())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Recupera los grupos miembros del grupo oid
	 * @param oid
	 * @return HashSet
	 * @throws Exception
	 */
	public static HashSet miembros_grupos(int oid) throws Exception {
		HashSet miembros = new HashSet();
		DBConnectionManager Pool=null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;

		 try
		 	{  
	     		Pool = DBConnectionManager.getInstance();
		 		conn = Pool.getConnection(DATABASE_SEGWEB);
				stm = conn.createStatement();
	     	} catch (SQLException e) {
			logger.error("Error: ", e);
			Libera.liberabase(Pool,conn,stm,rs);
			throw new SegWebException(90);
		}
		 try
		 	{  
		 		// Only type 2 rows, which are subgroups.
		 		String SQL="select miembro_oid from miembros_grupos where grupo_oid = "+oid+ " AND tipo_miembro = 2";
 				rs = stm.executeQuery(SQL);
	    		
	    		while (rs.next()) {
	    			miembros.add(rs.getInt("miembro_oid"));
	    		}
	    		stm.close();
			} catch (SQLException e) {
                logger.error("Error: ",e);

				throw new SegWebException(91);
	    	}
	    finally{
	    	Libera.liberabase(Pool,conn,stm,rs);
	    }
   		return miembros;
	}
	
	
	/**
	 * Recupera los usuarios (administradores y miembros) directos del grupo
	 * 
	 * @param grupoOid oid del grupo
	 * @return HashSet con los oid de los usuarios
	 * @throws Exception
	 */
	public static HashSet miembros_usuarios(int grupoOid) throws Exception {
		DBConnectionManager Pool=null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;
		HashSet miembros = new HashSet();

		 try {  
    		Pool = DBConnectionManager.getInstance();
	 		conn = Pool.getConnection(DATABASE_SEGWEB);
			stm = conn.createStatement();
    	} catch (SQLException e) {
			logger.error("Error: ", e);
			Libera.liberabase(Pool,conn,stm,rs);
			throw new SegWebException(90);
    	}
		 try
		 	{  
		 		// Admins and plain users both count as members.
		 		String SQL="select miembro_oid from miembros_grupos where grupo_oid = "+grupoOid+ " AND tipo_miembro in (0,1)";
 				rs = stm.executeQuery(SQL);
	    		
	    		while (rs.next()) {
	    			miembros.add(rs.getInt("miembro_oid"));
	    		}
	    		stm.close();
			} catch (SQLException e) {
                logger.error("Error: ",e);

				throw new SegWebException(91);
	    	}
	    finally {
	    	Libera.liberabase(Pool,conn,stm,rs);
	    }
   		return miembros;
	}

    
	/**
	 * Chequea si el ejecutor esta logueado
	 * @return boolean 
	 * @throws Exception
	 */
	private boolean estalogueado()
	throws Exception {
		UsrGrpAdm uga = new UsrGrpAdm();
		AdmSes adm = new AdmSes();
		Usuario ejecutor = new Usuario(adm.getEjecutor_oid(),'O');

		return adm.estaLogueado(ejecutor.uid()) ;
	}
    
	/**
	 * Chequea si el ejecutor puede administrar el grupo: es el dueno, es administrador
	 * del grupo o es un usuario de tipo 1
	 * @return boolean
	 * @throws Exception
	 */
	private boolean esgrpadmin() throws Exception {
		UsrGrpAdm uga = new UsrGrpAdm();
		AdmSes adm = new AdmSes();
		Usuario ejecutor = new Usuario(adm.getEjecutor_oid(),'O');
		
		// The executor may administer the group in three ways: it is the owner (compared by
		// login), it is an admin of this group, or it has user type 1.
		if ( ejecutor.getLogin().compareTo ( this.duegno()) == 0) return true;
		
		if ( this.esadmin(ejecutor.getUid()) ) return true;
		
		int tipo = uga.tusr(ejecutor.getUid()).tipoUsr;
		if (tipo != 1)
			return false;
		else // es adm
			return true;
	}


	/**
	 * Recupera el dueño
	 * @return login del dueño
	 * @throws Exception
	 */
	public String duegno()
		throws Exception {
		// Reloads the row first, so duenio and the other fields are replaced by the table values.
		retr(); 
        return (new Usuario(duenio,'o')).getLogin() ;
	}

	
	/**
	 * Recupera el oid del uid
	 * @param uid
	 * @param excepcion
	 * @return oid
	 */
	private int uid2oid(int uid, int excepcion) {
		Usuario usunuevo = new Usuario(uid,'U');
		return usunuevo.getUsuarioOid();
	}

	/**
	 * Obtiene el oid del grupo con el gid dado
	 * @param gid gid del grupo
	 * @param excep id de excepcion
	 * @param antes Error antes de commit
	 * @param medio Error durante el commit
	 * @param despues error despues de un commit
	 * @return oid
	 */
    private int gid2oid(int gid, int excep, int antes, int medio, int despues)
    	throws Exception {
    	ResultSet rs = null;
    	Statement stm = null;
    	DBConnectionManager Pool=null;
		Connection conn = null;
		Transaction tran = null;
     	boolean in_transaction = false;

		int retorno;
      	try {
      		Pool = DBConnectionManager.getInstance();
      		conn = Pool.getConnection(DATABASE_SEGWEB);
      		stm = conn.createStatement();
            tran = new Transaction();
            tran.begin(conn);
            in_transaction = true;
      	} catch (Exception e) {
			logger.error("Error: ", e);
          	if (in_transaction) {
          		tran.rollback();
          	}
      		Libera.liberabase(Pool,conn,stm,rs,antes);
      		throw new SegWebException(antes);
		}
      	try {
            rs = stm.executeQuery("select grupo_oid from grupos where gid= "+gid );
            if (rs.next()) {
               retorno = rs.getInt("grupo_oid");
               stm.close();
                tran.commit();
                in_transaction = false;

            } else {
            	// No group with this gid raises excep. esalgo passes -1 and treats that code as
            	// "not a member".
            	throw new SegWebException(excep);
            }
        } catch (SQLException e) {
			logger.error("Error: ", e);
            throw new SegWebException(medio);
        } finally {
            if (in_transaction) {
            	tran.rollback();
            }
            Libera.liberabase(Pool, conn, stm, rs, despues);	
        }

        return retorno;
    }

    /**
     * Recupera grupo por oid
     * @return oid del grupo
     * @throws Exception
     */
    public int oid()
        throws Exception {
        // Reloads the row for grupoOid, so unsaved changes to gid, nombre and duenio are replaced.
        retr();
        return grupoOid;
    }

    /**
     * Recupera el dueño del grupo
     * @return duenio
     */
	public int getDuenio() {
		return duenio;
	}
	public void setDuenio(int duenio) {
		this.duenio = duenio;
	}
	public int getGid() {
		return gid;
	}
	public void setGid(int gid) {
		this.gid = gid;
	}
	public int getGrupoOid() {
		return grupoOid;
	}
	public void setGrupoOid(int grupoOid) {
		this.grupoOid = grupoOid;
	}
	public String getNombre() {
		return nombre;
	}
	/**
	 * Unlike the constructors, stores the value as given, without trimming.
	 */
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Only gid is compared; oid, name and owner are ignored.
		Grupo g = (Grupo)obj;
		if(g!= null && this.getGid()== g.getGid()){
			return true;
		}else
			return false;
	}

	/**
	 * Recupera los usuarios pertenecientes al grupo, incluyendo los de sus grupos miembros
	 * @return aux
	 * @throws Exception
	 */
	public List getUsuarios() throws Exception {
		List aux = new ArrayList();
		DBConnectionManager DBPool = null;
		Connection conn=null;
		PreparedStatement stm = null;
		ResultSet rs = null;
		
		String SQL="select * from miembros_grupos mg where mg.grupo_oid=?";
	
		try {
			DBPool = DBConnectionManager.getInstance();
			conn = DBPool.getConnection(DATABASE_SEGWEB);
			stm = conn.prepareStatement(SQL);
			
		} catch (SQLException e) {
			Libera.liberabase(DBPool, conn, stm, rs);
			throw new Exception("Error recuperando miembros de grupos - "+ e);
        }
		
		try{
			// Uses the in-memory grupoOid without reloading, so it must already be set.
			stm.setInt(1, this.grupoOid);
			rs = stm.executeQuery();
			
			while(rs.next()){
				int miembroOid = rs.getInt("miembro_oid");
				
				// A type 2 row is a subgroup whose users are added recursively. Types 0 and 1 are
				// users, so admins are included. A user reachable through several paths appears
				// once per path.
				if(rs.getInt("tipo_miembro") == 2){
						Grupo grpAux = new Grupo(miembroOid,'O');
						aux.addAll(grpAux.getUsuarios());
				}else{
				Usuario usr = new Usuario(miembroOid,'O');
				aux.add(usr);
				}
			}
			
		}catch (Exception e) {
			throw new Exception("Error recuperando miembros de grupos - "+ e);
		}finally{
            Libera.liberabase(DBPool,conn,stm,rs);
		}
			
		
		return aux;
	}

	/**
	 * Recupera los usuarios directos del grupo en una lista
	 * @return aux
	 * @throws Exception
	 */
	public List getUsuariosNoRecursivo() throws Exception {
		List aux = new ArrayList();
		DBConnectionManager DBPool = null;
		Connection conn=null;
		PreparedStatement stm = null;
		ResultSet rs = null;
		
		String SQL="select * from miembros_grupos mg where mg.grupo_oid=?";
	
		try {
			DBPool = DBConnectionManager.getInstance();
			conn = DBPool.getConnection(DATABASE_SEGWEB);
			stm = conn.prepareStatement(SQL);
			
		} catch (SQLException e) {
			Libera.liberabase(DBPool, conn, stm, rs);
			throw new Exception("Error recuperando miembros de grupos - "+ e);
        }
		
		try{
			stm.setInt(1, this.grupoOid);
			rs = stm.executeQuery();
			
			while(rs.next()){
				int miembroOid = rs.getInt("miembro_oid");
				
				// Subgroups are skipped. Admins (type 0) and users (type 1) are both listed.
				if(rs.getInt("tipo_miembro") != 2){
				Usuario usr = new Usuario(miembroOid,'O');
				aux.add(usr);
				}
			}
			
		}catch (Exception e) {
			throw new Exception("Error recuperando miembros de grupos - "+ e);
		}finally{
            Libera.liberabase(DBPool,conn,stm,rs);
		}
			
		
		return aux;
	}

	
	/**
	 * Recupera recursivamente los grupos miembros del grupo
	 * @return a
	 */
	public List<Grupo> getGrupos() {
		List<Grupo> a =  new ArrayList<Grupo>();
		DBConnectionManager DBPool = null;
		Connection conn=null;
		PreparedStatement stm = null;
		ResultSet rs = null;
		
		String SQL="select * from miembros_grupos mg where mg.grupo_oid=? and mg.tipo_miembro=2";
	
		try {
			DBPool = DBConnectionManager.getInstance();
			conn = DBPool.getConnection(DATABASE_SEGWEB);
			stm = conn.prepareStatement(SQL);
			
		} catch (SQLException e) {
			Libera.liberabase(DBPool, conn, stm, rs);
			throw new RuntimeException("Error recuperando miembros de grupos - "+ e,e);
        }
		
		try{
			stm.setInt(1, this.grupoOid);
			rs = stm.executeQuery();
			
			while(rs.next()){
				int miembroOid = rs.getInt("miembro_oid");
				Grupo grpAux = new Grupo(miembroOid,'O');
				a.add(grpAux);
				// The order is depth-first: each subgroup is followed by all of its own nested
				// subgroups.
				a.addAll(grpAux.getGrupos());
			}
			
		}catch (Exception e) {
			throw new RuntimeException("Error recuperando miembros de grupos - "+ e,e);
		}finally{
            Libera.liberabase(DBPool,conn,stm,rs);
		}
			
		
		return a;
	}
}
