package ar.gov.lanrodor.util;

public final class StringUtils {

    public final static String VACIO = "";

    /**
     * Toma un string y devuelve true si: el argumento es null o contiene vacío
     *
     * @param str
     *            El string que debe ser validado
     *
     * @return boolean Resultado de la evaluacion.
     *
     * @see String#isEmpty
     */
    public static  boolean isNullOrEmpty ( String str) {
        if (str == null  || str.trim().equals(""))
            return true;
        else
            return false;
    }

    /**
     *  Convierte los acentos de los caracteres especiales en notacion ASCII
     */

    public static String convertToAscii(String noAscii){
        StringBuffer sinAcentos = new StringBuffer("");

        for(int i = 0; i < noAscii.length(); i++){
            char c = noAscii.charAt(i);
            switch (c){
                case 'Á': sinAcentos.append('A'); break;
                case 'É': sinAcentos.append('E'); break;
                case 'Í': sinAcentos.append('I'); break;
                case 'Ó': sinAcentos.append('O'); break;
                case 'Ú':
                case 'Ü': sinAcentos.append('U'); break;
                case 'á': sinAcentos.append('a'); break;
                case 'é': sinAcentos.append('e'); break;
                case 'í': sinAcentos.append('i'); break;
                case 'ó': sinAcentos.append('o'); break;
                case 'ú':
                case 'ü': sinAcentos.append('u'); break;
                default: sinAcentos.append(c); break;
            }
        }
        return sinAcentos.toString();
    }

    /**
     * @param obj
     *            Objeto del que se quiere obtener el String
     * @return String String representativo del Objeto.
     */
    public static String toString(Object obj){
        if (obj==null){
            return "";
        } else {
            return obj.toString();
        }

    }

    /**
     * Normaliza el texto para ser persistido en la BD. 1) Se convierten los
     * acentos a caracteres ASCII. 2) Se reemplazan comillas simples por doble
     * comilla simple.
     * 
     * @param noAscii
     *            String de entrada sin normalizar.
     * @return String String normalizado.
     */
    public static String normalizar(String noAscii) {
        return convertToAscii(noAscii).replace("'", "''");

    }

    /**
     *
     * Constructor por defecto.
     *
     */
    private StringUtils () { };
    
    public static void main(String[] args){
        String uno = "DÍÁMAÑDDFÍÉÖÑÑMALÉR";
        String suno = convertToAscii(uno);

        String dos = "DÍÁMADDFÍÉÖMALÉR";
        String sdos = convertToAscii(dos);

        String tres = uno+"Ñ";
        String stres = convertToAscii(tres);

        String cuatro = "Ñ"+uno;
        String scuatro = convertToAscii(cuatro);

        String cinco = "Ñ"+tres;
        String scinco = convertToAscii(cinco);

        String seis = "D'Angelo";
        String sseis = convertToAscii(seis);

        System.out.println(uno);
        System.out.println(suno);
        System.out.println(dos);
        System.out.println(sdos);
        System.out.println(tres);
        System.out.println(stres);
        System.out.println(cuatro);
        System.out.println(scuatro);
        System.out.println(cinco);
        System.out.println(scinco);
        System.out.println(seis);
        System.out.println(sseis);
    }
}
