package FenvoZa;

/** The metadata list base under the name CatalogSchemaList uses. */
public class IndexedList extends NamedObjectList {
	public IndexedList(Object[] items) {
		super(items);
	}
}
