/*
 * Wraps an authentication method number, 0 unless given to the constructor.
 */
package mcr.seguridadweb;

public class MAutent {
	public MAutent(int val){
		metodo=val;
	}

	public MAutent(){
	}

	public int metodo = 0;
}
