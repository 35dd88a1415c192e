package FenvoZa;

import java.util.Iterator;

/** The rows a CursorFactory's cursor steps over. */
public interface Cursor<T> extends Iterator<T> {
}
