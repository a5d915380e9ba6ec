/*
 * Holds a taxpayer's web claim: the tax, account and period it refers to, and the payment being
 * claimed with its date, amount and bank. It also carries a free-text note, the response fields,
 * and an OperacionAuditable holding the claim's tipo and numero key. grabar hands the whole object
 * to ReclamoWebDAO, which writes only the reclamos row, not the audit record. ReclamoWebDAO.load
 * builds an instance with the key-only constructor and fills the rest through the setters.
 */
package ar.gov.lanrodor.auditoria;

import java.util.Calendar;

/**
 * <p>Clase representativa del reclamo de un contribuyente.</p>
 */
public class ReclamoWeb
{
	private String tributo;
	private int sistema;
	private String cuenta;
	private int anio;
	private int periodo;
	private int ajuste;
	
	/**
	 * Must be set before grabar, because the DAO builds the SQL date from its time in
	 * milliseconds.
	 */
	private Calendar fechaPago;
	private double importePagado;
	private String banco;
	
	private String observacion;
	
	/**
	 * Neither constructor sets these, so they are null unless set. The DAO saves them into cod_rta
	 * and respuesta_variable.
	 */
	private String codigoRespuesta;
	private String respuestaVariable;
	
	private OperacionAuditable auditoria;
	
	/**
	 * Only the key is set here; ReclamoWebDAO.load uses this constructor and then fills the other
	 * fields.
	 */
	public ReclamoWeb(int tipo, int numero)
	{
		auditoria = new OperacionAuditable(tipo, numero);
	}

	/**
	 * codigoRespuesta and respuestaVariable stay null after this constructor.
	 */
	public ReclamoWeb(String tributo, int sistema, String cuenta, int anio,
							int periodo, int ajuste, Calendar fechaPago,
							double importePagado, String banco, String observacion, OperacionAuditable auditoria)
	{
		this.tributo=tributo;
		this.sistema=sistema;
		this.cuenta=cuenta;
		this.anio=anio;
		this.periodo=periodo;
		this.ajuste=ajuste;
		this.fechaPago=fechaPago;
		this.importePagado=importePagado;
		this.banco=banco;
		this.observacion=observacion;
		this.auditoria=auditoria;
	}
	
	/**
	 * Saves through a new ReclamoWebDAO. A SQLException there comes back as MCRSystemException.
	 */
	public void grabar()
	{
		ReclamoWebDAO rwd=new ReclamoWebDAO();
		rwd.save(this);
	}
	
	public int getAjuste()
	{
		return ajuste;
	}
	
	public void setAjuste(int ajuste)
	{
		this.ajuste = ajuste;
	}
	
	public int getAnio()
	{
		return anio;
	}
	
	public void setAnio(int anio)
	{
		this.anio = anio;
	}
	
	public String getBanco()
	{
		return banco;
	}
	
	public void setBanco(String banco)
	{
		this.banco = banco;
	}
	
	public String getCodigoRespuesta()
	{
		return codigoRespuesta;
	}
	
	public void setCodigoRespuesta(String codigoRespuesta)
	{
		this.codigoRespuesta = codigoRespuesta;
	}
	
	public String getCuenta()
	{
		return cuenta;
	}
	
	public void setCuenta(String cuenta)
	{
		this.cuenta = cuenta;
	}
	
	public Calendar getFechaPago()
	{
		return fechaPago;
	}
	
	public void setFechaPago(Calendar fechaPago)
	{
		this.fechaPago = fechaPago;
	}
	
	public double getImportePagado()
	{
		return importePagado;
	}
	
	public void setImportePagado(double importePagado)
	{
		this.importePagado = importePagado;
	}
	
	public String getObservacion()
	{
		return observacion;
	}
	
	public void setObservacion(String observacion)
	{
		this.observacion = observacion;
	}
	
	public int getPeriodo()
	{
		return periodo;
	}
	
	public void setPeriodo(int periodo)
	{
		this.periodo = periodo;
	}
	
	public String getRespuestaVariable()
	{
		return respuestaVariable;
	}
	
	public void setRespuestaVariable(String respuestaVariable)
	{
		this.respuestaVariable = respuestaVariable;
	}
	
	public int getSistema()
	{
		return sistema;
	}
	
	public void setSistema(int sistema)
	{
		this.sistema = sistema;
	}
	
	public String getTributo()
	{
		return tributo;
	}
	
	public void setTributo(String tributo)
	{
		this.tributo = tributo;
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
