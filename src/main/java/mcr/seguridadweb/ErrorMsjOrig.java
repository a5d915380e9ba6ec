/*
 * Plain holder pairing an error message with its origin text, filled by Error.getError.
 */
package mcr.seguridadweb;

public class ErrorMsjOrig {

	public String origen;
	public String mensaje;

	public ErrorMsjOrig () {
	}
}
