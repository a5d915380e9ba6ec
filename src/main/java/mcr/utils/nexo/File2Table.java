/*
 * Loads a pipe-delimited text file into an in-memory list of File2TableRegister rows, optionally
 * naming the columns from a second file of whitespace-separated names. All reading happens in the
 * constructor, which closes both files on normal completion, so callers may delete them right
 * afterwards. Rows are then read by index, by column number or by column name. A row index past
 * the end yields null rather than an exception.
 */
package mcr.utils.nexo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Crea una tabla en memoria para facilitar el manejo de los datos de los
 * archivos.
 */
public class File2Table {

    private static final int REG_LENGTH = 500;
    private FileReader datas;
    private BufferedReader br;
    private FileInputStream names;
    private static final Logger logger = Logger.getLogger(File2Table.class.getName());
    private Vector<File2TableRegister> bd;

    public File2Table(String dataFile, String fieldsFile)
            throws IOException {
        // Only one read of at most 500 bytes is taken from the name file, so longer name lists are
        // cut off. trim later strips the zero bytes left in the unfilled part of the buffer.
        byte n[] = new byte[REG_LENGTH];

        bd = new Vector<File2TableRegister>();
        try {
            datas = new FileReader(dataFile);
            br = new BufferedReader(datas);

            if (fieldsFile != null) {
                names = new FileInputStream(fieldsFile);
            }
        } catch (FileNotFoundException e) {
            logger.fatal("No se encontro el archivo", e);
            if (datas != null) datas.close();
            return;
        }

        String[] fieldsNames = null;
        StringTokenizer fields = null;
        int i = 0;
        if (names != null) {
            names.read(n);
            fields = new StringTokenizer(new String(n).trim());
            fieldsNames = new String[fields.countTokens()];
            i = 0;
            while (fields.hasMoreTokens()) {
                fieldsNames[i] = fields.nextToken();
                i++;
            }
        }

        String tmp;
        while ((tmp = br.readLine()) != null) {
            if (!tmp.trim().equals("")) {
                // Empty fields are kept, so "a||b" gives three values and no column shifts.
                String[] data = tmp.split("\\|", -1);

                // Without column names each row gets one placeholder key, so only the first value
                // of each line is kept, reachable as column 0.
                String[] dummy = {""};
                if (fieldsNames == null) {
                    bd.add(new File2TableRegister(dummy, data));
                } else {
                    // A line with fewer values than names makes the register constructor throw
                    // ArrayIndexOutOfBoundsException out of this constructor. Values beyond the
                    // last name are dropped.
                    bd.add(new File2TableRegister(fieldsNames, data));
                }
            }
        }

        if (names != null) {
            names.close();
        }
        datas.close();
    }

    public File2TableRegister getRegister(int pos) {
        // With three rows, pos 3 gives null, but a negative pos reaches Vector.get and throws.
        return (bd.size() > pos ? bd.get(pos) : null);
    }

    public String getVal(int pos, int nro_campo) {
        return (bd.size() > pos ? bd.get(pos).getValue(nro_campo) : null);
    }

    public String getVal(int pos, String nombre) {
        return (bd.size() > pos ? bd.get(pos).getValue(nombre) : null);
    }

    public Enumeration<File2TableRegister> allRegisters() {
        return bd.elements();
    }

    public boolean isEmpty() {
        if (bd.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public int size() {
        return bd.size();
    }
}
