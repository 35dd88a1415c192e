package FenvoZa;

/** An item that an ItemSorter orders: its sort key. */
public interface SortableItem {
    String getSortKey();
}
