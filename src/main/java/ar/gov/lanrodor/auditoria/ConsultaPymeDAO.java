package ar.gov.lanrodor.auditoria;

/**
 * <p>Acceso a datos para consulta Pyme</p>
 */
public class ConsultaPymeDAO
{
	public void save(ConsultaPyme am)
	{
				
	}
	
	public ConsultaPymeDAO load(int tipo, int numero)
	{
		ConsultaPymeDAO cpd=null;
		return cpd;
	}
}
