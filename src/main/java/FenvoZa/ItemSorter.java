package FenvoZa;

/**
 * Sorts <code>SortableItem</code> objects within an <code>ItemCollection</code>.
 * <p/>
 * Subclasses override compareItems to define the order.
 *
 * @see ItemCollection
 */
public class ItemSorter extends ItemCollection {

    public ItemSorter() {
        super(new SortableItem[0]);
    }

    public SortableItem[] getItems() {
        // Returns a new array each call.
        return items.toArray(new SortableItem[items.size()]);
    }

    /**
     * Compare two <code>SortableItem</code> objects.
     *
     * @param item1 item for compare object1.
     * @param item2 item for compare object2.
     * @return integer -1, 0, or 1 if item1 is respectively less than, equal to, or
     *         greater than item2.
     */
    public int compareItems(SortableItem item1, SortableItem item2) {
        // Every pair compares equal until a subclass overrides this.
        return 0;
    }

    protected String keyOf(SortableItem item) {
        // No key unless a subclass supplies one.
        return null;
    }

    @Override
    protected String getKey(Object item) {
        return keyOf((SortableItem) item);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((SortableItem) o1, (SortableItem) o2);
    }
}
