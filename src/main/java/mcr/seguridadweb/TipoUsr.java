/*
 * Wraps a user type number that defaults to 5 when none is given.
 */
package mcr.seguridadweb;

public class TipoUsr {
	public int tipoUsr = 5;

	public TipoUsr() {

	}

	public TipoUsr(int tipoUsr) {
		this.tipoUsr = tipoUsr;

	}

}
