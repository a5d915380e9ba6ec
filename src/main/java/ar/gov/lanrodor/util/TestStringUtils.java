/*
 * Prints convertToAscii results for sample Spanish words to the console.
 */
package ar.gov.lanrodor.util;

public class TestStringUtils {
    public static void main(String[] args) {
        System.out.println(StringUtils.convertToAscii("hola"));                            
        System.out.println(StringUtils.convertToAscii("gurú"));
        System.out.println(StringUtils.convertToAscii("güemes"));
        System.out.println(StringUtils.convertToAscii("cuál"));
        System.out.println(StringUtils.convertToAscii("qué será lo que pasó"));
        System.out.println(StringUtils.convertToAscii("guía"));
        // ñ and Ñ have no case in convertToAscii, so they print unchanged.
        System.out.println(StringUtils.convertToAscii("eñe es una Ñ letra Ñ"));
    }
}
