package FenvoZa;

/**
 * A list of catalogs.
 * 
 */
public class CatalogList extends NamedObjectList {
	/**
	 * Creates a new list containing the specified catalogs.
	 * 
	 * @param items
	 *            The catalogs
	 */
	public CatalogList(CatalogInfo[] items) {
		super(items);
	}

	/**
	 * Creates a new empty list.
	 */
	public CatalogList() {
		super(new CatalogInfo[0]);
	}

	/**
	 * Gets the catalog at the specified offset.
	 * 
	 * @param offset
	 *            The catalog offset
	 * @return The catalog
	 * @throws ConnectorException
	 *             If no catalog is at the specified offset
	 */
	public CatalogInfo getItem(int offset) throws ConnectorException {
		return (CatalogInfo) getElement(offset);
	}

	/**
	 * Gets all catalogs.
	 * 
	 * @return The catalogs
	 * @throws Exception
	 *             If an exception occurs
	 */
	public CatalogInfo[] getAllItems() throws Exception {
		return items.toArray(new CatalogInfo[items.size()]);
	}

	/**
	 * Gets the index of the named catalog.
	 * 
	 * @param name
	 *            The catalog name
	 * @return The catalog index or -1 if it is not in the list
	 */
	public int indexOfName(String name) {
		int size = getCount();
		for (int index = 0; index < size; index++) {
			try {
				if (Util.textEquals(name, getItem(index).getName()))
					return index;
			} catch (Exception ignored) {
			}
		}
		return -1;
	}

	public int compareItems(CatalogInfo i1, CatalogInfo i2) {
		if (i1 != null)
			return i2 != null ? compareNames(i1.getName(), i2.getName()) : 1;
		else
			return i2 != null ? -1 : 0;
	}

	/**
	 * Gets the catalog name.
	 * 
	 * @param i1
	 *            The catalog
	 * @return The catalog name
	 */
	protected String getItemName(CatalogInfo i1) {
		return i1.getName();
	}

	/**
	 * Gets the named attribute from the catalog.
	 * 
	 * @param item
	 *            The catalog
	 * @param name
	 *            The attribute name
	 * @return The attribute value
	 */
	protected String getNameByKey(CatalogInfo item, String name) {
		if (Util.textEquals("CatalogName", name))
			return item.getName();
		else
			return "";
	}

	/**
	 * Gets the named attribute from the catalog.
	 * 
	 * @param obj
	 *            The catalog
	 * @param parameter
	 *            The attribute name
	 * @return The attribute value
	 */
	@Override
	protected String getNameByKey(Object obj, String parameter) {
		return getNameByKey((CatalogInfo) obj, parameter);
	}

	/**
	 * Returns the name of a catalog.
	 * 
	 * @param obj
	 *            A catalog
	 * @return A name
	 */
	@Override
	protected String getItemName(Object obj) {
		return getItemName((CatalogInfo) obj);
	}

	/**
	 * Compares catalogs.
	 * 
	 * @param o1
	 *            The first catalog
	 * @param o2
	 *            The second catalog
	 * @return -1, 0 or 1
	 */
	@Override
	public int compare(Object o1, Object o2) {
		return compareItems((CatalogInfo) o1, (CatalogInfo) o2);
	}
}
