/*
 * Holds one PYME query record: the company data, the question and answer texts, the routing
 * fields, and an OperacionAuditable whose tipo and numero form the record's key. ConsultaPymeDAO
 * reads that key from getAuditoria() when saving, so an instance without auditoria cannot be
 * saved. When loading, the DAO builds the object with the key-only constructor and fills the rest
 * through the setters.
 */
package ar.gov.lanrodor.auditoria;

import java.util.Calendar;

/**
 * <p>Clase representativa de una consulta PYME.</p>
 */
public class ConsultaPyme
{
	/**
	 * ConsultaPymeDAO stores this text as 255-character pieces and rebuilds it by joining them. An
	 * empty string leaves no pieces, so it comes back as null.
	 */
	private String descripcionConsulta;
	private String descripcionRespuesta;
	
	private int codigoSociedad;
	private String razonSocial;
	private String actividad;
	
	private String derivado;
	/**
	 * Either date may be null; the DAO writes null to the database and reads null back.
	 */
	private Calendar fechaRespuesta;
	private Calendar fechaDerivacion;
	
	private OperacionAuditable auditoria;
	
	/**
	 * Only the key is set here, and every other field stays null or 0 until set.
	 * ConsultaPymeDAO.load builds the object this way.
	 */
	public ConsultaPyme(int tipo, int numero)
	{
		auditoria = new OperacionAuditable(tipo, numero);
	}	
	
	/**
	 * This constructor leaves descripcionRespuesta, derivado and both dates null.
	 */
	public ConsultaPyme(String descripcionConsulta,
								int codigoSociedad,
								String razonSocial,
								String actividad,
								OperacionAuditable auditoria)
	{
		this.actividad=actividad;
		this.codigoSociedad=codigoSociedad;
		this.descripcionConsulta=descripcionConsulta;
		this.razonSocial=razonSocial;
		this.auditoria=auditoria;
	}
	
	public String getActividad()
	{
		return actividad;
	}
	
	public void setActividad(String actividad)
	{
		this.actividad = actividad;
	}
	
	public int getCodigoSociedad()
	{
		return codigoSociedad;
	}
	
	public void setCodigoSociedad(int codigoSociedad)
	{
		this.codigoSociedad = codigoSociedad;
	}
	
	public String getDerivado()
	{
		return derivado;
	}
	
	public void setDerivado(String derivado)
	{
		this.derivado = derivado;
	}
	
	public String getDescripcionConsulta()
	{
		return descripcionConsulta;
	}
	
	public void setDescripcionConsulta(String descripcionConsulta)
	{
		this.descripcionConsulta = descripcionConsulta;
	}
	
	public String getDescripcionRespuesta()
	{
		return descripcionRespuesta;
	}
	
	public void setDescripcionRespuesta(String descripcionRespuesta)
	{
		this.descripcionRespuesta = descripcionRespuesta;
	}
	
	public Calendar getFechaDerivacion()
	{
		return fechaDerivacion;
	}
	
	public void setFechaDerivacion(Calendar fechaDerivacion)
	{
		this.fechaDerivacion = fechaDerivacion;
	}
	
	public Calendar getFechaRespuesta()
	{
		return fechaRespuesta;
	}
	
	public void setFechaRespuesta(Calendar fechaRespuesta)
	{
		this.fechaRespuesta = fechaRespuesta;
	}
	
	public String getRazonSocial()
	{
		return razonSocial;
	}
	
	public void setRazonSocial(String razonSocial)
	{
		this.razonSocial = razonSocial;
	}
	
	public OperacionAuditable getAuditoria()
	{
		return auditoria;
	}
	
	public void setAuditoria(OperacionAuditable auditoria)
	{
		this.auditoria = auditoria;
	}
}
