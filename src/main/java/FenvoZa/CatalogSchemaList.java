/*
 * Holds CatalogSchema items in an IndexedList and gives the base class typed lookup, ordering and
 * naming hooks. The Object-typed overrides cast and forward to the typed methods, so a
 * non-CatalogSchema item makes them throw ClassCastException. Items order by catalog name, then by
 * schema name.
 */
package FenvoZa;

public class CatalogSchemaList extends IndexedList
{
	
	public CatalogSchemaList(CatalogSchema[] array)
	{
		super(array);
	}

	public CatalogSchemaList()
	{
		super(new CatalogSchema[0]);
	}
	
	public CatalogSchema getItem(int i) throws HttpException
	{
		return (CatalogSchema)elementAt(i);
	}

	public CatalogSchema[] toArray() throws Exception
	{
		return items.toArray(new CatalogSchema[items.size()]);
	}

	/**
	 * Returns the index of the first item whose catalog and schema names both match by
	 * Settings.safeEquals, or -1 if none does; an exception while reading one item skips that item
	 * rather than ending the scan.
	 */
	public int indexOfCatalogSchema(String catalogName, String schemaName)
	{
		int count = size();
		for (int i = 0; i < count; i++)
		{
			try
			{
				CatalogSchema catalogSchema = getItem(i);
				if (Settings.safeEquals(catalogName, catalogSchema.getCatalogName()) && Settings.safeEquals(schemaName, catalogSchema.getSchemaName()))
					return i;
			}
			catch (Exception ex)
			{
			}
		}
		return -1;
	}
	
	/**
	 * A null item sorts before a non-null one, two nulls compare equal, and schema names are
	 * compared only when catalog names tie.
	 */
	public int compareItems(CatalogSchema item1, CatalogSchema item2)
	{
		if (item1 != null)
		if (item2 != null)
		{
			int r = compareStrings(item1.getCatalogName(), item2.getCatalogName());
			if (r != 0)
				return r;
			return compareStrings(item1.getSchemaName(), item2.getSchemaName());
		}
		else
			return 1;
		else
		if (item2 != null)
			return -1;
		else
			return 0;
	}
	
	protected String nameOf(CatalogSchema item)
	{
		return item.getSchemaName();
	}
	
	/**
	 * Only the field names "CatalogName" and "SchemaName" are recognised; any other name gives an
	 * empty string.
	 */
	protected String nameFor(CatalogSchema item, String name)
	{
		if (Settings.safeEquals("CatalogName", name))
			return item.getCatalogName();
		if (Settings.safeEquals("SchemaName", name))
			return item.getSchemaName();
		return "";
	}

	@Override
	protected String nameFor(Object item, String name)
	{
		return nameFor((CatalogSchema)item, name);
	}

	@Override
	protected String nameOf(Object item)
	{
		return nameOf((CatalogSchema)item);
	}

	@Override
	public int compare(Object item1, Object item2)
	{
		return compareItems((CatalogSchema)item1, (CatalogSchema)item2);
	}
	
}
