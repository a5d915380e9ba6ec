/*
 * Stores and loads web claims about payments, each made of a row in tramites_web handled by
 * Tramite and a matching row in reclamos keyed by tipo_tramite and numero. The long constructor
 * first checks for a duplicate with VerificarReclamo. save_rec then lets Tramite.save assign
 * nro_tramite and write the base row, and afterwards inserts the claim row. The two-argument
 * constructor reloads both rows through retr_rec, which calls Tramite.retr first. responder later
 * records a state change and, through update_rec, rewrites only cod_rta and respuesta_variable;
 * each step takes its own pooled evnerex connection and releases it in a finally block.
 */
package evnerex;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

import mcr.deprecated.BDAccess;
import mcr.deprecated.Fecha;
import mcr.seguridadweb.Transaction;
import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

import org.apache.log4j.Logger;

/**
 * Este sub-tipo de Tramite es especifico para los Reclamos
 **/

public class Reclamo extends Tramite
{
	/**
	 * Claim fields mirror the reclamos columns one to one; retr_rec casts each column straight
	 * into the type of its field.
	 */
	private String tributo;						
	private Short sistema;
	private Integer cuenta;
	private Short anio;
	private Short periodo;
	private Short ajuste;
	private Fecha fecha_pago;					
	private BigDecimal imp_pagado;
	private String nombre_banco;
	private String observ;
	private Short cod_rta;
	private String respuesta_variable;
	/**
	 * Switches save_rec from the full insert path to the answer-only update; update_rec sets it to
	 * true and nothing in this class sets it back.
	 */
	private boolean update = false;
	private static Logger log = Logger.getLogger(Reclamo.class.getName());
	
	public Short getAnio() {
		return anio;
	}

	public Short getPeriodo() {
		return periodo;
	}

	public Reclamo( Short tipo_tramite, String id_objeto, 
	    String nombre, String apellido, String telefono,
		String email, String tributo, 
		Short sistema, Integer cuenta,
		Short anio, Short periodo,
		Short ajuste, Fecha fecha_pago, 
		BigDecimal imp_pagado, 
		String nombre_banco, String observ)
		throws Exception
	{
		// The implicit call to Tramite's no-argument constructor writes nothing, so these
		// assignments only fill memory; direccion is always null for claims and is saved as SQL
		// null.
		this.tipo_tramite = tipo_tramite;								//inicializaciones
		this.id_objeto = id_objeto;
		this.nombre = nombre;
		this.apellido = apellido;
		direccion = null;
		this.telefono = telefono;
		this.email = email;
		
		this.tributo = tributo;
		this.sistema = sistema;
		this.cuenta = cuenta;
		this.anio = anio;
		this.periodo = periodo;
		this.ajuste = ajuste;
		this.fecha_pago = fecha_pago;
		this.imp_pagado = imp_pagado;
		this.nombre_banco = nombre_banco;
		this.observ = observ;

		// A new claim starts unanswered: cod_rta is stored as SQL null and respuesta_variable as a
		// quoted empty literal until responder fills them.
		this.cod_rta = null;
		this.respuesta_variable =  "";

		// The duplicate check runs before any insert, so a repeated claim throws without
		// Tramite.save ever generating a number; a null fecha_pago fails here with
		// NullPointerException.
		if (!VerificarReclamo())									//compruebo si no hay ya un reclamo asi registrado
			save_rec();
		else
			throw new Exception("El reclamo ya se encuentra registrado");
	}

	//Recupera un reclamo existente a partir de su numero de tramite
	public Reclamo( Short tipo_tramite, Integer nro_tramite )
		throws Exception
	{
		// Only the key is set here; retr_rec fills every other field or throws if either row is
		// missing.
		this.tipo_tramite = tipo_tramite;
		this.nro_tramite = nro_tramite;
		retr_rec();
	}

	
	/**
	 * On the insert path Tramite.save commits the base row in its own transaction on another
	 * connection before this method opens its own, so a failure in the reclamos insert below does
	 * not remove the tramites_web row.
	 */
	private void save_rec()							//guarda el tramite de reclamos (en 2 tablas)
		throws Exception
	{
		DBConnectionManager DBPool = null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;
		Transaction tran = null;
		boolean in_transaction = false;

		// super.save must run before the insert because that statement uses the nro_tramite it
		// generates.
		if(!update)									//si no Update, guarda directamente en ambas tablas
			super.save();													

		try
		{
			DBPool = DBConnectionManager.getInstance();
			conn = DBPool.getConnection("evnerex");
			stm = conn.createStatement();
		}
		catch (SQLException e) {
		    log.error("Error al obtener la conexion. "+e,e);
			Libera.liberabase(DBPool, conn, stm, rs);
			throw new Exception("Excepción SQL antes de instrucción - fSaveReclamo: "+e);
		}
	
		try
		{
			String SQL = "";
			tran = new Transaction();										//inicio de la transaccion
			tran.begin(conn);
			in_transaction = true;

			// Numeric fields go in through their toString, so a null Short, Integer or BigDecimal
			// becomes SQL null, while strings pass through str2db and the payment date through
			// toDB_date.
			if(!update)									//si no tiene que hacer update graba todo	
				SQL = "insert into reclamos (" + 	
						"tipo_tramite, " +
						"numero, " +
						"tributo, " +
						"sistema, " +
						"cuenta, " +
						"anio, " +
						"periodo, " + 
						"ajuste, "+ 
						"fecha_pago, " + 
						"imp_pagado, " +
						"nombre_banco, " + 
						"observ, "   +
						"cod_rta, "	+
						"respuesta_variable" +
						") values (" +
						tipo_tramite + ", " +
						nro_tramite + ", " +
						Varios.str2db(tributo) + ", " +
						sistema + ", " +
						cuenta + ", " +
						anio + ", " +
						periodo + ", " + 
						ajuste + ", "+
						fecha_pago.toDB_date() + ", " +
						imp_pagado + ", " + 
						Varios.str2db(nombre_banco) + ", " + 
						Varios.str2db(observ) + ", " +
						cod_rta + ", " +
			  	   		Varios.str2db(respuesta_variable) +
						")";
			else	
			{
				// Only the answer columns change, located by the same tipo_tramite and numero pair
				// that retr_rec reads.
				SQL = "update reclamos set " + 			//si tiene que hacer update
						"cod_rta=" + cod_rta + ", " + 
						"respuesta_variable=" + Varios.str2db(respuesta_variable) +
						" where tipo_tramite=" + tipo_tramite +
						" and numero=" + nro_tramite;
				System.out.println(SQL);
			}
			
			stm.execute(SQL);						//actualiza la base

			tran.commit();							//liberacion de la transaccion
			in_transaction = false;
		}		
		catch (SQLException e)						//error de sql
		{
			log.warn(e);
			throw new Exception("Excepción SQL - fSaveReclamo: "+e);
		}
		finally
		{
			// in_transaction stays true if execute or commit throws, so the rollback runs exactly
			// when the commit did not complete.
			if (in_transaction)
				tran.rollback();
			Libera.liberabase(DBPool, conn, stm, rs);
		}
	}


	/**
	 * A duplicate means the same tipo_tramite, tributo, cuenta, anio, periodo and fecha_pago;
	 * sistema, ajuste and the amount are not compared, so claims that differ only in those are
	 * treated as repeats.
	 */
	private boolean VerificarReclamo()			// verifica si hay un reclamo del mismo tipo para la misma cuenta con la misma fecha_pago
		throws Exception
	{
		String SQL = "select * from reclamos where tipo_tramite=" + tipo_tramite.intValue() + 
						" and tributo=" + Varios.str2db(tributo) +
						" and cuenta=" + cuenta +
						" and anio=" + anio +
						" and periodo=" + periodo +
						" and fecha_pago=" + fecha_pago.toDB_date();
		
		System.out.println(SQL);
		DBConnectionManager DBPool = null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;
		try
		{
			DBPool = DBConnectionManager.getInstance();
			conn = DBPool.getConnection("evnerex");
			stm = conn.createStatement();
		}
		catch (SQLException e)
		{
			log.warn(e);
			Libera.liberabase(DBPool, conn, stm, rs);
			throw new Exception("Excepción SQL antes de instrucción - fRetrReclamo");
		}

		try
		{
			rs = stm.executeQuery(SQL);

			// Only the existence of a matching row matters; its contents are not read.
			if (!rs.next())
				return false;
			else
				return true;
				
		}
		catch (SQLException e)
		{
			log.warn(e);
			throw new Exception("Excepción SQL - fRetrReclamo "+e);
		}
		finally
		{
			Libera.liberabase(DBPool, conn, stm, rs);
		}
	}


	private void retr_rec()
		throws Exception
	{
		// The base fields load first, so a missing tramites_web row throws before reclamos is
		// queried.
		super.retr();
		String SQL = "select * from reclamos where tipo_tramite=" + 
						tipo_tramite.intValue() + " and numero=" + nro_tramite.intValue();
		DBConnectionManager DBPool = null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;
		try
		{
			DBPool = DBConnectionManager.getInstance();
			conn = DBPool.getConnection("evnerex");
			stm = conn.createStatement();
		}
		catch (SQLException e)
		{
			log.warn(e);
			Libera.liberabase(DBPool, conn, stm, rs);
			throw new Exception("Excepción SQL antes de instrucción - fRetrReclamo");
		}

		try
		{
			rs = stm.executeQuery(SQL);

			// A base row without a reclamos row ends here; the plain Exception bypasses the
			// SQLException handler and the finally block still releases the connection.
			if (!rs.next())
				throw new Exception("Reclamo inexistente");
			// The casts assume the driver maps these columns to String, Short, Integer, BigDecimal
			// and java.sql.Date; any other mapping throws ClassCastException.
			tributo = (String) rs.getObject("tributo");
			sistema = (Short) rs.getObject("sistema");
			cuenta = (Integer) rs.getObject("cuenta");
			anio = (Short) rs.getObject("anio");
			periodo = (Short) rs.getObject("periodo");
			ajuste = (Short) rs.getObject("ajuste");
			Date aux_dateD = (Date) rs.getObject("fecha_pago");
			fecha_pago = new Fecha();
			fecha_pago.setFecha(aux_dateD);
			imp_pagado = (BigDecimal) rs.getObject("imp_pagado");
			nombre_banco = (String) rs.getObject("nombre_banco");
			observ = (String) rs.getObject("observ");
			cod_rta = (Short) rs.getObject("cod_rta");
			respuesta_variable = (String) rs.getObject("respuesta_variable");
		}
		catch (SQLException e)
		{
			log.warn(e);
			throw new Exception("Excepción SQL - fRetrReclamo "+e);
		}
		finally
		{
			Libera.liberabase(DBPool, conn, stm, rs);
		}
	}


	/**
	 * The flag stays true afterwards, so any later save_rec on this object also takes the update
	 * path.
	 */
	private void update_rec()
		throws Exception
	{
		update = true;
		save_rec();
	}


	/**
	 * The state row and the answer update run on two connections: update_rec commits its own
	 * transaction while this one is open, so this method's transaction covers only the
	 * estados_tramites insert.
	 */
	public void responder(Short respuesta, String respuesta_variable, String usuario)
		throws Exception
	{
		DBConnectionManager DBPool = null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;
		Transaction tran = null;
		boolean in_transaction = false;

		try
		{
			DBPool = DBConnectionManager.getInstance();
			conn = DBPool.getConnection("evnerex");
			stm = conn.createStatement();
		}
		catch (SQLException e)
		{
			log.warn(e);
			Libera.liberabase(DBPool, conn, stm, rs);
			throw new Exception("Excepción SQL antes de instrucción - fResponderReclamo: "+e);
		}
	
		try
		{
			Fecha now = new Fecha().setNow();

			tran = new Transaction();
			tran.begin(conn);
			in_transaction = true;
			// Records state code 3 with the current timestamp and the given usuario for this
			// tramite.
			String SQL = "insert into estados_tramites (" +
							"tipo_tramite, " +
							"nro_tramite, " +
							"fecha_hora, " +
							"cod_estado, " +
							"usuario" +
							") values (" +
							tipo_tramite + ", " + 
							nro_tramite + ", " + 
							now.toDB_YtoS() + ", " + 
							"3, " +
							Varios.str2db(usuario) +
							")";
			stm.execute(SQL);

			// The fields are set before update_rec because save_rec reads them to build the
			// UPDATE; they stay changed in memory even if a later step fails.
			this.cod_rta = respuesta;
			this.respuesta_variable = respuesta_variable;

			// update_rec wraps SQL errors in a plain Exception, which skips the catch below, but
			// in_transaction is still true, so the finally block rolls back the state row.
			this.update_rec();

			tran.commit();
			in_transaction = false;
		}		
		catch (SQLException e)
		{
			log.warn(e);
			throw new Exception("Excepción SQL - fResponderReclamo: "+e);
		}
		finally
		{
			if (in_transaction)
				tran.rollback();
			Libera.liberabase(DBPool, conn, stm, rs);
		}
	}														//fin del metodo 

	/**
	 * Queries the ctrlpago pool rather than evnerex; the first element BDAccess returns is skipped
	 * as column names, and null comes back when the iterator is empty.
	 */
	public String getDscTrib()					// Devuelve la descripcion del tributo correspondiente
		throws Exception
	{
		String SQL = "select dsc_tributo from tributos where tributo=" +
						Varios.str2db(tributo);
		
		BDAccess bd = new BDAccess();
		Iterator iter = bd.consultaBD("ctrlpago",SQL); //(iter.next() contiene nombre colum)
		if (iter.hasNext()) {
			iter.next();
			HashMap m = (HashMap)iter.next();
			return ((String)m.get("dsc_tributo")).trim();	
		} else
			return null;
	}
	
	/**
	 * Same lookup pattern as getDscTrib, keyed by tributo and sistema; a null sistema throws
	 * NullPointerException on intValue.
	 */
	public String getNomSist()			// Devuelve el nombre del sistema correspondiente
		throws Exception
	{
		String SQL = "select nom_sistema from sist_tributos where tributo=" +
						Varios.str2db(tributo) + " and sistema=" + sistema.intValue();
		
		BDAccess bd = new BDAccess();
		Iterator iter = bd.consultaBD("ctrlpago",SQL); //(iter.next() contiene nombre colum)
		if (iter.hasNext()) {
			iter.next();
			HashMap m = (HashMap)iter.next();
			return ((String)m.get("nom_sistema")).trim();	
		} else
			return null;
	}
	
	/**
	 * Until responder has set cod_rta this returns null without touching the database.
	 */
	public String getRta()				// Devuelve el texto de la respuesta si esta fue contestada
		throws Exception
	{
		if (cod_rta != null) {
			String SQL = "select texto_rta from respuestas where cod_rta=" + cod_rta;
			
			BDAccess bd = new BDAccess();
			Iterator iter = bd.consultaBD("evnerex",SQL); //(iter.next() contiene nombre colum)
			if (iter.hasNext()) {
				iter.next();
				HashMap m = (HashMap)iter.next();
				return ((String)m.get("texto_rta")).trim();	
			} else
				return null;
		} else
			return null;
	}

	public Short getCod_rta() {
		return cod_rta;
	}

	public String getRespuesta_variable() {
		return respuesta_variable;
	}
	public Integer getCuenta() {
		return cuenta;
	}

	public Fecha getFecha_pago() {
		return fecha_pago;
	}

	public BigDecimal getImp_pagado() {
		return imp_pagado;
	}

	public String getNombre_banco() {
		return nombre_banco;
	}

	public String getObserv() {
		return observ;
	}


}
