/*
 * Runs a program through NexoClient, builds a File2Table for each data/column-name file pair the
 * client wrote under NexoClient.PATH, deletes both files once parsed, and returns the tables keyed
 * by data file name. Unlike a tolerant lookup, every failure is reported by throwing, so a
 * returned map always comes from a successful run. The client's names are consumed strictly in
 * pairs.
 */
package mcr.utils.nexo;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ConsultaNexo {

    private static Logger log = Logger.getLogger(ConsultaNexo.class.getName());

    /**
     * @return archivos tiene los archivos y contenidos del resultado de esta consulta
     * @throws java.lang.Exception si la ejecucion falla
     */
    public static HashMap<String, File2Table> consultar(String progName, String args[],String origen, String sessionId) throws Exception{
    
        HashMap<String, File2Table> archivos = new HashMap<String, File2Table>();

        try {

            log.debug("Antes de llamar al NexoClient.");
            NexoClient cli = new NexoClient(progName, args, origen, sessionId.substring(0, 8));
            log.debug("Vuelve del NexoClient. Respuesta: " + cli.isOk());


            // A failed run becomes an exception here, so callers never get an empty map that hides
            // an error. The client's own message goes only to the log.
            if (!cli.isOk())    {
               log.error("Hubo un error en la ejecución: "+cli.getErr());
               throw new Exception("Hubo un error en la ejecución");
            }

            Enumeration<String> list = cli.getFileName();
            // cargar los registros en (*)BD
            String campos = null;
            String nombre = null;
            File f = null;
            boolean success = false;

            while ((list != null) && (list.hasMoreElements())) {
                nombre = list.nextElement();
                // An odd number of names makes this call throw NoSuchElementException, which the
                // catch below wraps like any other failure.
                campos = list.nextElement();
                log.debug("Archivo: " + nombre + "  , Campos: " + campos);
                archivos.put(nombre, new File2Table(NexoClient.PATH + nombre, NexoClient.PATH + campos));

                //Borrar archivos temporales
                f = new File(NexoClient.PATH + nombre);
                success = f.delete();
                if (!success) {
                    log.warn("No se puede eliminar el archivo: " + nombre);
                }

                f = new File(NexoClient.PATH + campos);
                success = f.delete();
                if (!success) {
                    log.warn("No se puede eliminar el archivo: " + campos);
                }
            }
            return archivos;
        } catch (Exception e) {
            String msg = "Hubo un error en la ejecución -"+e.getMessage();
            log.error(msg, e);
            throw new Exception(msg, e);
        }
    }
}
