/*
 * Holds the audit data of one web operation. The type and number that identify the procedure are
 * set once in the constructor and have no setters. The other fields say what object was acted on,
 * who acted (name, surname, address, phone, email, user id) and from which IP, and each is filled
 * through its own setter.
 */
package ar.gov.lanrodor.auditoria;

/**
 * <p>Datos de auditoria de una operacion web: el tramite, quien la hizo y desde donde.</p>
 */
public class OperacionAuditable
{
	private int tipo;
	private int numero;

	private String idObjeto;
	private String nombre;
	private String apellido;
	private String direccion;
	private String telefono;
	private String email;
	private String ip;
	private int idUsuario;

	/**
	 * Only tipo and numero are set here. The string fields stay null and idUsuario stays 0 until
	 * their setters are called.
	 */
	public OperacionAuditable(int tipo, int numero)
	{
		this.tipo=tipo;
		this.numero=numero;
	}

	public int getTipo()
	{
		return tipo;
	}

	public int getNumero()
	{
		return numero;
	}

	public String getIdObjeto()
	{
		return idObjeto;
	}

	public void setIdObjeto(String idObjeto)
	{
		this.idObjeto = idObjeto;
	}

	public String getNombre()
	{
		return nombre;
	}

	public void setNombre(String nombre)
	{
		this.nombre = nombre;
	}

	public String getApellido()
	{
		return apellido;
	}

	public void setApellido(String apellido)
	{
		this.apellido = apellido;
	}

	public String getDireccion()
	{
		return direccion;
	}

	public void setDireccion(String direccion)
	{
		this.direccion = direccion;
	}

	public String getTelefono()
	{
		return telefono;
	}

	public void setTelefono(String telefono)
	{
		this.telefono = telefono;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public int getIdUsuario()
	{
		return idUsuario;
	}

	public void setIdUsuario(int idUsuario)
	{
		this.idUsuario = idUsuario;
	}
}
