package ar.gov.lanrodor.segweb;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Textos de los mensajes de la seguridad web, tomados de messages.properties.
 */
public class Messages {

	private static final String BUNDLE_NAME = "ar.gov.lanrodor.segweb.messages";

	private Messages() {
	}

	/**
	 * Se llama desde los inicializadores estaticos de SegWebException, por eso una clave
	 * inexistente devuelve !clave! en lugar de lanzar una excepcion.
	 */
	public static String getString(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
