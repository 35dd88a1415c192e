package FenvoZa;

import java.util.ArrayList;

/** The children of a parse node. */
public class ItemList<T> extends ArrayList<T> {
}
