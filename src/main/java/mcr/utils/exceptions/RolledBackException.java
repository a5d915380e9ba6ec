/*
 * Checked exception with an optional message and no other state.
 */
package mcr.utils.exceptions;

public class RolledBackException extends Exception{

    public RolledBackException(){}

    public RolledBackException(String msg){
        super(msg);
    }


}
