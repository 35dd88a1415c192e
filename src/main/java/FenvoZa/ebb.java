package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/**
 * A list base; subclasses give a typed get(int) over a.
 */
class ebb {
    protected final List<Object> a = new ArrayList<>();
}
