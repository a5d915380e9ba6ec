package mcr.seguridadweb;

import org.apache.commons.codec.digest.UnixCrypt;

/**
 * crypt(3) tradicional (DES) de las contraseñas.
 */
public class JCrypt {

	private JCrypt() {
	}

	/**
	 * Una sal de menos de dos caracteres se completa con 'A', como hace crypt(3).
	 */
	public static String crypt(String salt, String original) {
		while (salt.length() < 2)
			salt += "A";
		return UnixCrypt.crypt(original, salt);
	}
}
