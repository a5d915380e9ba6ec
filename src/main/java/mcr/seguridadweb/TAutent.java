/*
 * Wraps an authentication type number, 0 unless given to the constructor.
 */
package mcr.seguridadweb;

public class TAutent {

	public int tipo = 0;

	public TAutent(int val){
		tipo=val;
	}

	public TAutent(){

	}

}
