package FenvoZa;

import java.util.HashMap;
import java.util.Map;

/** A tree node with attributes. */
class AttributedNode extends NodeBase {
    /**
     * Starts empty for each node; keys match case-sensitively.
     */
    Map<String, String> attributes = new HashMap<>();
}
