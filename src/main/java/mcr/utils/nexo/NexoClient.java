/*
 * Runs a remote program over a socket and saves the files it returns under /tmp/. The whole
 * exchange happens in the constructor. It connects to the host and port from ContextProperties,
 * waits for a READY greeting, and sends one line with the program name, escaped arguments and
 * session id. It then reads the reply until the server closes the stream, splits it into files and
 * writes each one. isOk, getErr and getFileName report the outcome once the constructor has
 * returned.
 */
package mcr.utils.nexo;

import ar.gov.lanrodor.util.ContextProperties;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Este objeto representa el cliente que se conecta al demonio de nexo
 * y ejecuta los programas cobol de consulta.
 * 
 */
public class NexoClient {

    public static final String PATH = "/tmp/";
    private static final Logger logger = Logger.getLogger(NexoClient.class.getName());
    /**
     * Starts true, and each failure path sets it false. Callers must check it before trusting
     * getFileName.
     */
    private boolean isok;
    private String errormsg;
    private Vector<String> filenames;
    private Socket socket;

    public boolean isOk() {
        return isok;
    }

    private void setErr(String error) {
        this.errormsg = error;
    }

    public String getErr() {
        return errormsg;
    }

    /*
     * Ejecuta el programa nexo con los parametros recibidos y guarda los
     * archivos generados en /tmp/
    
     * @param progName nombre del programa a ejecutar
     * @param args argumentos del programa
     * @param sessionId identificador de su sesión
     */
    public NexoClient(String progName, String[] args, String sistema, String sessionId) {
        InputStream in;
        OutputStream out;
        int tam = -1;
        isok = true;
        errormsg = "ND";
        filenames = new Vector<String>();
        byte[] b = new byte[30];
        String host = ContextProperties.getProperty("nexoclient/host");
        String port = ContextProperties.getProperty("nexoclient/port");
        logger.info("Las entradas de entorno para el sistema " + sistema + " son: " + "host -> " + host + "  port -> " + port);

        try {

            // A missing or non-numeric port also fails here and is reported as a connection
            // failure. No socket exists yet, so nothing is closed.
            socket = new Socket(host, new Integer(port).intValue());

        } catch (Exception e) {
            String msg = "Exception intentando conectar a: " + "host -> " + host + " port -> " + port;
            logger.fatal(e.getMessage(), e);
            setErr(msg);
            isok = false;
            return;
        }

        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException e) {
            logger.fatal(e.getMessage(), e);
            setErr("NexoClient: No se puede abrir uno de las streams. " + e);
            isok = false;
            closeSocket();
            return;
        }

        try {
            // The greeting must arrive in this single read and be exactly READY. A greeting split
            // across reads, or followed by a newline, fails the check below.
            tam = in.read(b);
        } catch (IOException e) {
            logger.fatal(e.getMessage(), e);
            setErr("NexoClient: No se puede leer\n" + e);
            isok = false;
            closeSocket();
            return;
        }
        if (tam != -1 && new String(b, 0, tam).compareTo("READY") == 0) {

            // iniciar el demonio de nexo enviando el nombre y argumentos del programa
            // ejemplo: WSU112C 35 +whjkjf
            StringBuffer tmp = new StringBuffer(progName + " ");

            for (int i = 0; i < args.length; i++) {
                logger.debug("Arg " + i + " antes: " + args[i]);
                // Each space inside an argument gets a backslash, e.g. JUAN PEREZ is sent as JUAN\
                // PEREZ, keeping every argument one word of the request line. This rewrites the
                // caller's array, so passing it again adds a second backslash.
                args[i] = args[i].replaceAll(" ", "\\\\ ");
                logger.debug("Arg " + i + " despues: " + args[i]);
                tmp.append(args[i] + " ");
            }
            tmp.append(sessionId + "\n");
            try {
                out.write(tmp.toString().getBytes());
                logger.debug("Cadena enviada:" + tmp.toString());
                out.flush();
            } catch (IOException e) {
                logger.fatal(e.getMessage(), e);
                setErr("NexoClient: No se puede escribir en el socket.\n" + e);
                isok = false;
                closeSocket();
                return;
            }

            // recibir los archivos, como contestacion del demonio
            // esperable el nro de archivos en el buffer
            // mas los buffers de cada archivo conteniendo sus datos
            StringBuffer buffer = new StringBuffer();

            BufferedInputStream bis = null;
            String[] datosAParsear = new String[0];
            int cant = 0;

            try {
                bis = new BufferedInputStream(in);
                int newData;
                // The reply is complete only when the server closes its side. Each byte becomes
                // one char from 0 to 255 rather than being decoded.
                while ((newData = bis.read()) != -1) {
                    buffer.append((char) newData);
                }

                String datosRecibidos = buffer.toString();
                if (datosRecibidos.equals("")) {
                    logger.warn("No se recibieron datos.");
                } else {
                    logger.debug("Vino por el socket:" + datosRecibidos);
                    // The expected layout is a count, then one
                    // <ARCHIVE>name<NEXOSEP>size<NEXOSEP>content block per file, e.g. a count of 2
                    // with two blocks splits into 3 pieces, matching 1 + cant. A non-numeric count
                    // throws NumberFormatException out of the constructor after the finally block
                    // runs.
                    datosAParsear = datosRecibidos.split("<ARCHIVE>");
                    cant = Integer.parseInt(datosAParsear[0]);
                    logger.debug("Cantidad de archivos: " + cant);
                }

                // An empty reply leaves zero pieces against the expected 1, so it fails here.
                // Returning inside the try still runs the finally block that closes the
                // connection.
                if (datosAParsear.length != 1 + cant) {
                    logger.fatal("Cantidad de archivos recibida distinta a declarada.");
                    setErr("NexoClient: Cantidad de archivos recibida distinta a declarada\n");
                    isok = false;
                    return;
                }

                for (int i = 1; i < 1 + cant; i++) {
                    String[] archivo = datosAParsear[i].split("<NEXOSEP>");

                    // split drops trailing empty strings, so a file with empty content yields only
                    // two parts and is rejected. Content that contains the separator is rejected
                    // too.
                    if (archivo.length != 3) {
                        logger.fatal("Error al parsear nombre/tamaño de archivo.");
                        setErr("NexoClient: Error al parsear nombre/tamaño de archivo\n");
                        isok = false;
                        return;
                    }

                    logger.debug("Nombre y tamaño del archivo: " + archivo[0] + "  " + archivo[1]);

                    // A name starting with error reports a remote failure. Its message is in the
                    // third part, and no later files are processed.
                    if (archivo[0].matches("error.*")) {
                        logger.fatal("Hubo algun error al generar el archivo. Error: " + archivo[2]);
                        setErr("Hubo algun error al generar el archivo. Se recibio: " + archivo[2]);
                        isok = false;
                        return;
                    }

                    File destino = archivoEnPath(archivo[0]);
                    if (destino == null) {
                        logger.fatal("Nombre de archivo invalido: " + archivo[0]);
                        setErr("NexoClient: Nombre de archivo invalido\n");
                        isok = false;
                        return;
                    }

                    filenames.add(archivo[0]);
                    tam = Integer.parseInt(archivo[1]);
                    FileOutputStream file = new FileOutputStream(destino);
                    try { file.write(archivo[2].getBytes()); } finally { file.close(); }
                }
            } catch (IOException e) {
                logger.fatal(e.getMessage(), e);
                setErr("NexoClient: Error al recibir los archivos.\n" + e);
                isok = false;
            } finally {
                try {
                    out.close();
                    bis.close();
                    in.close();
                } catch (IOException e) {
                    logger.fatal(e.getMessage(), e);
                }
                closeSocket();
            }

        } else {
            logger.warn("NexoClient: No recibio el ready del servidor.");
            setErr("NexoClient: No recibio el ready del servidor.\n");
            isok = false;
        }
    }

    /**
     * Accepts a name only if its canonical path lies strictly below the canonical /tmp/. For
     * example, ../etc/x becomes /etc/x and . becomes the directory itself, and both return null.
     * Canonicalising both sides keeps the comparison consistent when /tmp is a symbolic link.
     */
    private static File archivoEnPath(String nombre) throws IOException {
        File base = new File(PATH).getCanonicalFile();
        File destino = new File(base, nombre).getCanonicalFile();
        if (!destino.getPath().startsWith(base.getPath() + File.separator)) {
            return null;
        }
        return destino;
    }

    /**
     * Close failures are only logged, so every exit path can call this without handling
     * exceptions.
     */
    private void closeSocket() {
        try {
            socket.close();
        } catch (IOException ex) {
            logger.error("Error al cerrar el socket.", ex);
        }
    }

    /**
     * @return retorna un enumerador con los nombres de los archivos
     */
    public Enumeration<String> getFileName() {
        // Lists names in arrival order, including files already written before a later failure.
        // The enumeration is empty when nothing was saved.
        return filenames.elements();
    }
}
