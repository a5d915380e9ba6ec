/*
 * Exception built from an integer code, which getCodigo returns by delegating to the superclass
 * getCode.
 */
package mcr.utils.exceptions;

import ar.gov.lanrodor.segweb.SegWebException;

public class CodedException extends SegWebException{

    public CodedException(int codigo) {
        super(codigo);
    }

    @Override
    public int getCodigo() {
        return super.getCode();
    }


}
