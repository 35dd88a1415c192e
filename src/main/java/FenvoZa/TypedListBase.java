package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/**
 * A list base; subclasses give a typed get(int) over items.
 */
class TypedListBase {
    /**
     * Items are held as Object; each subclass's get(int) gives them their type.
     */
    protected final List<Object> items = new ArrayList<>();
}
