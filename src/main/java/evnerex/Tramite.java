/*
 * Holds the fields shared by every web tramite and persists them in tramites_web in the evnerex
 * database. save assigns nro_tramite from UltimoNumero for the tipo_tramite and stamps fecha_hora
 * with the current time. Within one transaction it inserts the base row, plus an initial
 * estados_tramites row when tipos_tramite marks the type with seguimiento S. retr reads the row
 * back for a tipo_tramite and nro_tramite pair set beforehand. Subclasses such as Reclamo use the
 * no-argument constructor and call save or retr themselves, while the seven-argument constructor
 * saves at once.
 */
package evnerex;

import ar.gov.lanrodor.auditoria.UltimoNumero;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import mcr.deprecated.Fecha;
import mcr.seguridadweb.Transaction;
import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

public class Tramite
{
	protected Short tipo_tramite;				//Atributos comunes a todos los tipos de tramites 
	/**
	 * Public, and filled either by save or by the caller before retr; together with tipo_tramite
	 * it is the key of tramites_web.
	 */
	public Integer nro_tramite;
	protected String id_objeto;
	protected String nombre;
	protected String apellido;
	protected String direccion;
	protected String telefono;
	protected String email;
	protected Fecha fecha_hora;

	private boolean update = false;

	/**
	 * Writes nothing; subclasses built through it decide when to call save or retr.
	 */
	public Tramite()
	{		 
	}
	
	public Tramite( Short tipo_tramite, String id_objeto, 
	    String nombre, String apellido, String direccion,
		String telefono, String email )
		throws Exception
	{
		this.tipo_tramite = tipo_tramite;					//inicializaciones
		this.id_objeto = id_objeto;
		this.nombre = nombre;
		this.apellido = apellido;
		this.direccion = direccion;
		this.telefono = telefono;
		this.email = email;
		
		// Saving in the constructor means a successfully built object already has its nro_tramite
		// and a committed row.
		save();
	}

	protected void save()
		throws Exception
	{
		DBConnectionManager DBPool = null;
		Connection conn = null;
		Statement stm = null;
		ResultSet rs = null;
		Transaction tran = null;
		boolean in_transaction = false;

		String SQL = "";
		
		fecha_hora = new Fecha().setNow();						//seteo la fecha en que se realizo la transaccion

		// The number is generated per tipo_tramite before any connection here is opened, and both
		// inserts below use it.
		int ultimoNro = UltimoNumero.generar("tramites_web", "nro_tramite", tipo_tramite.shortValue());
		nro_tramite = new Integer(ultimoNro);

		try
		{
			DBPool = DBConnectionManager.getInstance();
			conn = DBPool.getConnection("evnerex");					//conexion
			stm = conn.createStatement();
			stm.execute("set lock mode to wait 10");				//ante un bloqueo, espera hasta 10 segundos antes de fallar
		}
		catch (SQLException e) {
			Libera.liberabase(DBPool, conn, stm, rs);
			throw new Exception("Excepción SQL antes de instrucción - fSaveTramite: "+e);
		}
	
		try
		{
			tran = new Transaction();				//inicializo la transaccion
			tran.begin(conn);
			in_transaction = true;

			if(!update)									//si no tiene que hacer update....inserto la fila en la tabla tramites_web
			{
					SQL = "insert into tramites_web (" + 	
							"tipo_tramite, " +
							"nro_tramite, " +
							"id_objeto, " +
							"nombre, " +
							"apellido, " +
							"direccion, " +
							"telefono, " + 
							"email, "+
							"fecha_hora" + 
							") values (" +
							tipo_tramite + ", " +
							nro_tramite + ", " + 
							Varios.str2db(id_objeto) + ", " +
							Varios.str2db(nombre) + ", " +
							Varios.str2db(apellido) + ", " + 
							Varios.str2db(direccion) + ", " + 
							Varios.str2db(telefono) + ", " +
							Varios.str2db(email) + ", " +
							fecha_hora.toDB_YtoS() +
							")";
				stm.execute(SQL);									//insercion en base
				
				SQL = "select seguimiento from tipos_tramite "		//me fijo si tiene seguimiento... <si esque no hizo update>
						+ "where tipo_tramite=" + tipo_tramite;

				// A type missing from tipos_tramite throws a plain Exception that bypasses the
				// SQLException handler; in_transaction is still true, so the finally block rolls
				// back the base row inserted just above.
				rs = stm.executeQuery(SQL);	
				if (!rs.next())
					throw new Exception("Error en seguimiento. Tipo tramite=" + tipo_tramite);
				// The comparison ignores case, so s and S both enable tracking; a null seguimiento
				// column throws NullPointerException and is rolled back the same way.
				if (rs.getString("seguimiento").toUpperCase().equals("S"))
				{
					// The first state row reuses the base row's fecha_hora, with state code 1,
					// null cod_dep and nombre_autoriz, and usuario 999.
					SQL = "insert into estados_tramites (" +		//inserto en la tabla estado_tramite tambien...entonces
									"tipo_tramite, " +
									"nro_tramite, " +
									"fecha_hora, " +
									"cod_estado, " +
									"cod_dep, " +
									"nombre_autoriz, " +
									"usuario"+
									") values (" +
									tipo_tramite + ", " +
									nro_tramite + ", " +
									fecha_hora.toDB_YtoS() + ", " +
									"1, " +
									"null, " +
									"null, " +
									"999)";
	  				stm.executeUpdate(SQL);
				}
			}

			tran.commit();									//<si no hudo ningun error actualiza definitiv. la base>
			in_transaction = false;
		}		
		catch (SQLException e)
		{
			// SQL holds the statement that failed, since each step overwrites it just before
			// executing.
			System.out.println("sql : " + SQL);
			throw new Exception("Excepción SQL - fSaveTramite: "+e);
		}
		finally
		{
			if (in_transaction)
				tran.rollback();
			Libera.liberabase(DBPool, conn, stm, rs);
		}
	}

	protected void retr()
		throws Exception
	{
		// tipo_tramite and nro_tramite must be set; a null in either throws NullPointerException
		// before any connection is taken.
		String SQL = "select * from tramites_web where tipo_tramite=" + 
						tipo_tramite.intValue() + 
						" and nro_tramite=" + nro_tramite.intValue();
		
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
			Libera.liberabase(DBPool, conn, stm, rs);
			throw new Exception("Excepción SQL antes de instrucción - fRetrTramite");
		}

		try
		{
			rs = stm.executeQuery(SQL);

			// A missing row throws a plain Exception that skips the SQLException handler; the
			// connection is still released in finally.
			if (!rs.next())
				throw new Exception("Trámite inexistente ");
			
			id_objeto = (String) rs.getObject("id_objeto");
			nombre = (String) rs.getObject("nombre");
			apellido = (String) rs.getObject("apellido");
			direccion = (String) rs.getObject("direccion");
			telefono = (String) rs.getObject("telefono");
			email = (String) rs.getObject("email");
			// fecha_hora comes back as a Timestamp, matching the date-and-time literal save writes
			// with toDB_YtoS.
			Timestamp aux_dateT = (Timestamp) rs.getObject("fecha_hora");
			fecha_hora = new Fecha();
			fecha_hora.setFecha(aux_dateT);
		}
		catch (SQLException e)
		{
			throw new Exception("Excepción SQL - fRetrTramite "+e);
		}
		finally
		{
			Libera.liberabase(DBPool, conn, stm, rs);
		}
	}

	public String getApellido() {
		return apellido;
	}

	public String getDireccion() {
		return direccion;
	}

	public String getEmail() {
		return email;
	}

	public String getNombre() {
		return nombre;
	}

	public String getTelefono() {
		return telefono;
	}
	
}
