package mcr.seguridadweb;

import ar.gov.lanrodor.core.MCRSystemException;

public class TokenAutent {

	public int tipoTA = 0;  // Tipo de token de autenticacion
						//  TA0 --> contr   = Password
						//	TA1 --> num     = Valor numerico
						//	TA2 --> file    = Ruta a 
						// 			   archivo que contiene clave

	public String contr = "";
	public float num = 0;
	public String file = "";

	// Constructor para contraseñas
	// Los tipos posibles de este tipo de auntenticación son: Clave y Certificado
	public TokenAutent(String contrToken, int tipo, boolean contrToken_Encripted) {
		if (contrToken == null || contrToken.length() == 0)
			throw new MCRSystemException("Error code 171 - No se permite contraseña vacia");

		tipoTA = tipo;
		switch (tipoTA) {
			case 0:
				contr = (contrToken_Encripted)?contrToken:JCrypt.crypt("", contrToken);
				break;
			case 2:
				file = contrToken;
				break;
			default:
				throw new MCRSystemException("Error code 152 - Error de codificacion de tipo de contraseña");
		}
	}

	// Constructor para tokens numericos
	public TokenAutent(float num) {
		tipoTA = 1;
		this.num = num;
	}

}
