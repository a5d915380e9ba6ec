/*
 * Holds one row as a name-to-value map plus a list keeping the names in column order, so a value
 * can be fetched by name or by column position.
 */
package mcr.utils.nexo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class File2TableRegister implements Serializable {

    private static final long serialVersionUID = -2871882311156629691L;
    private HashMap<String, String> register = new HashMap<String, String>();
    private ArrayList<String> keyOrder = new ArrayList<String>();

    public File2TableRegister(String[] keys, String[] values) {
        // values must be at least as long as keys. A repeated key is listed twice in keyOrder but
        // keeps only its last value, so countKeys can be smaller than keys().length.
        for (int i = 0; i < keys.length; i++) {
            keyOrder.add(keys[i]);
            register.put(keys[i], values[i]);
        }
    }

    public int countKeys() {
        return register.size();
    }

    public String[] values() {
        // Order follows the HashMap, not the columns; use getValue(int) for positional access.
        return register.values().toArray(new String[0]);
    }

    public String getValue(String k) {
        return register.get(k);
    }

    public String getValue(int pos) {
        return register.get(keyOrder.get(pos));
    }

    public String[] keys() {
        return keyOrder.toArray(new String[0]);
    }

    public String getKey(int pos) {
        return keyOrder.get(pos);
    }

    public HashMap getRegister() {
        return this.register;
    }
}
