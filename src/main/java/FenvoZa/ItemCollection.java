package FenvoZa;

/** The metadata list base under the name ItemSorter uses. */
public class ItemCollection extends NamedObjectList {
    public ItemCollection(Object[] items) {
        super(items);
    }
}
