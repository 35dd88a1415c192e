package FenvoZa;

import java.util.HashMap;
import java.util.Map;

/** A tree node with attributes. */
class utb extends ntb {
    Map<String, String> attributes = new HashMap<>();
}
