package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/**
 * The headers of an HTTP message, in order.
 */
public class HeaderList {

    private final List<Header> entries = new ArrayList<>();

    public void add(String name, String value) {
        entries.add(new Header(name, value));
    }

    public void clear() {
        entries.clear();
    }

    public List<Header> entries() {
        return entries;
    }
}
