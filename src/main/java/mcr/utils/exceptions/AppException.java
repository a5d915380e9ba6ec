/*
 * Checked exception carrying an optional message and nothing else.
 */
package mcr.utils.exceptions;

public class AppException extends Exception {
    public AppException(){
        super();
    }
    public AppException(String msg) {
        super(msg);
    }
}
