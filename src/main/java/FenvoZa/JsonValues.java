package FenvoZa;

import java.util.List;
import java.util.Vector;

/** JSON values for the JSON functions. */
public class JsonValues {
    /**
     * The texts of the values that the path (args[1], "$" when absent) selects in the JSON of args[0]: an array's
     * elements, or one value.
     */
    public static Vector<String> select(Object[] args) throws Exception {
        Object node = JsonPathReader.read(args[0].toString());
        node = args.length > 1 ? JsonPathReader.find(node, args[1].toString()) : node;
        Vector<String> values = new Vector<>();
        // A selected array gives one text per element, null (nothing selected) an empty vector,
        // and any other value a single text.
        for (Object v : node instanceof List<?> ? (List<?>) node : node == null ? List.of() : List.of(node)) {
            values.add(JsonPathReader.text(v));
        }
        return values;
    }
}
