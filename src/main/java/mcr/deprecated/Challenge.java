/*
 * Public-field data holder without methods; nums starts out null.
 */
package mcr.deprecated;

public class Challenge {
	public String str="";
	public int nums[];
	public String file="";
	public int tipo=0;
}
