package FenvoZa;

import java.util.TreeMap;

/** The values of one mapped JSON record by name (any case). */
public class ResponseRow extends TreeMap<String, String> {
    public ResponseRow() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
