/*
 * Runs a remote program through NexoClient and turns each pair of files the client wrote under
 * /tmp/ into a File2Table, keyed by the data file's name. The client's name enumeration is read
 * two names at a time: the data file first, then its column-name file. Each pair is parsed before
 * both files are deleted, which is safe because File2Table reads them completely in its
 * constructor. Failures are never thrown. A client error or any exception is logged, and the map
 * built so far is returned, possibly empty.
 */
package mcr.utils.nexo;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ConsultaCobol {

    private static final String PATH = "/tmp/";
    private static Logger log = Logger.getLogger(ConsultaCobol.class.getName());

    /**
     * sessionId needs at least 8 characters, since only its first 8 are logged and sent. A shorter
     * one throws inside the try, and the method returns an empty map.
     */
    public static HashMap consultar(String progName, String args[],String origen, String sessionId){
        HashMap archivos = new HashMap();

        try {

            String listaArgs = "";
            if (log.isDebugEnabled()) {
                for (int i = 0; i < args.length; i++) {
                    listaArgs += args[i] + " ";
                }
                log.debug("NexoClient: " + progName + " " + listaArgs + " Sesion: " + sessionId.substring(0, 8));
            }
            NexoClient cli = new NexoClient(progName, args, origen, sessionId.substring(0, 8));
            if (log.isDebugEnabled()) {
                log.debug("Respuesta: " + cli.isOk() + " Sesion: " + sessionId.substring(0, 8));
            }

            if (cli.isOk()) {
                Enumeration list = cli.getFileName();
                // cargar los registros en (*)BD
                String campos = null;
                String nombre = null;
                File f = null;
                boolean success = false;

                while ((list != null) && (list.hasMoreElements())) {
                    nombre = (String) list.nextElement();
                    // An odd number of names makes this call throw NoSuchElementException, so the
                    // catch returns only the pairs completed earlier.
                    campos = (String) list.nextElement();
                    log.debug("Archivo: " + nombre + "  , Campos: " + campos);
                    archivos.put(nombre, new File2Table(PATH + nombre, PATH + campos));

                    //Borrar archivos temporales
                    f = new File(PATH + nombre);
                    success = f.delete();
                    if (!success) {
                        log.warn("No se puede eliminar el archivo: " + nombre);
                    }

                    f = new File(PATH + campos);
                    success = f.delete();
                    if (!success) {
                        log.warn("No se puede eliminar el archivo: " + campos);
                    }
                }
            } else {
                log.error("Error ejecutando nexo - " + cli.getErr());
            }
        } catch (Exception e) {
            log.error("Error - ", e);
        }
        return archivos;
    }
}
