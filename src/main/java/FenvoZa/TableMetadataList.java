/*
 * List of table descriptors built on NamedObjectList that adds typed lookup by index or name, a
 * position search by catalog, schema and table name, ordering, and property access. The base class
 * hooks for matching, values, keys and comparison delegate here to table-specific methods. As a
 * result, the key is the table name, and the order is catalog, then schema, then table name.
 */
package FenvoZa;

public class TableMetadataList extends NamedObjectList
{
	public TableMetadataList(ObjectDescriptor[] a_tables)
	{
		super(a_tables);
	}

	public TableMetadataList()
	{
		super(new ObjectDescriptor[0]);
	}

	public ObjectDescriptor getTable(int a_index) throws HttpException
	{
		return (ObjectDescriptor)getObject(a_index);
	}

	public ObjectDescriptor getTableByName(String a_table) throws HttpException
	{
		return (ObjectDescriptor)findObject(a_table);
	}

	public ObjectDescriptor[] getTables()
	{
		// items is inherited from the base list; the result is a new array in list order.
		return items.toArray(new ObjectDescriptor[items.size()]);
	}

	public int indexOfTable(String a_catalog_name, String a_schema_name, String a_table_name)
	{
		int count_ = getCount();
		// A probe holding only the three names is compared with each entry; the first equal
		// entry's index is returned, otherwise -1, and an exception from any entry just skips it.
		ObjectDescriptor table_ = ObjectDescriptor.of(
			a_catalog_name, a_schema_name, a_table_name, null, null, null, false, null);
		for (int i_ = 0; i_ < count_; i_++)
		{
			try
			{
				if (compareTables(table_, getTable(i_)) != 0)
					continue;
				return i_;
			}
			catch (Exception ex_)
			{
			}
		}
		return -1;
	}

	@Override
	public String getFieldValue(int a_index, String a_field_name) throws HttpException
	{
		ObjectDescriptor table_ = (ObjectDescriptor)getObject(a_index);
		return table_.getProperty(a_field_name);
	}

	@Override
	public String getValueByName(String a_table, String a_field_name) throws HttpException
	{
		ObjectDescriptor table_ = (ObjectDescriptor)findObject(a_table);
		return table_.getProperty(a_field_name);
	}

	/**
	 * A null table sorts before any non-null table and two nulls are equal; otherwise the catalog,
	 * schema and table names are compared in turn, and the first difference decides.
	 */
	public int compareTables(ObjectDescriptor a_table1, ObjectDescriptor a_table2)
	{
		if (a_table1 != null)
		{
			if (a_table2 != null)
			{
				int res_ = compareNames(a_table1.getCatalogName(), a_table2.getCatalogName());
				if (res_ != 0)
					return res_;
				res_ = compareNames(a_table1.getSchemaName(), a_table2.getSchemaName());
				if (res_ != 0)
					return res_;
				return compareNames(a_table1.getTableName(), a_table2.getTableName());
			}
			else
				return 1;
		}
		else if (a_table2 != null)
			return -1;
		return 0;
	}
	
	protected String getTableKey(ObjectDescriptor a_table)
	{
		return a_table.getTableName();
	}

	protected String getColumnValue(ObjectDescriptor a_table,
		String a_field_name)
	{
		if (PlatformUtils.equalsIgnoreCase("CatalogName", a_field_name))
			return a_table.getCatalogName();
		if (PlatformUtils.equalsIgnoreCase("SchemaName", a_field_name))
			return a_table.getSchemaName();
		if (PlatformUtils.equalsIgnoreCase("TableName", a_field_name))
			return a_table.getTableName();
		if (PlatformUtils.equalsIgnoreCase("InternalTableName", a_field_name))
			return a_table.getProperty("InternalTableName");
		if (PlatformUtils.equalsIgnoreCase("TableType", a_field_name))
			return a_table.getTableType();
		// An unrecognized field name falls back to the table name.
		return a_table.getTableName();
	}
	
	protected boolean matchesFilter(ObjectDescriptor a_table,
		int a_operation, String a_value, String a_field_name)
	{
		// Code 1001 ignores the value and field name and matches every table that is not hidden.
		if (a_operation == 1001)
			return !a_table.isHidden();
		// we need to compare against both TableName and InternalTableName, and
		// take a positive result from either
		if (a_field_name != null && a_field_name.equals("TableName"))
		{
			String field_value_ = a_table.getProperty("InternalTableName");
			// The internal name is tried only when non-empty. For example, a table named X with
			// internal name Y matches a TableName filter for Y through this branch, or one for X
			// through the call below.
			if (field_value_ != null && field_value_.length() > 0)
			{
				if (super.matchesObject(a_table, a_operation, a_value,
					"InternalTableName"))
					return true; 
			}
		}
		return super.matchesObject(a_table, a_operation, a_value, a_field_name);
	}

	@Override
	protected void checkIndex(int a_index) throws HttpException
	{
		// Throws unconditionally, with the index in the message.
		throw Errors.create(ErrorCategory.CORE, "Invalid table index [{0}].", a_index);
	}

	@Override
	protected void checkName(String a_name) throws HttpException
	{
		// Throws unconditionally, with the name in the message.
		throw Errors.create(ErrorCategory.CORE, "Invalid table name '{0}'", a_name);
	}

	// NamedObjectList
	@Override
	protected boolean matchesObject(Object a_object, int a_operation,
		String a_value, String a_field_name)
	{
		return matchesFilter((ObjectDescriptor)a_object, a_operation, a_value,
			a_field_name);
	}
	
	@Override
	protected String getObjectValue(Object a_object, String a_field_name)
	{
		return getColumnValue((ObjectDescriptor)a_object, a_field_name);
	}
	
	@Override
	protected String getObjectKey(Object a_object)
	{
		return getTableKey((ObjectDescriptor)a_object);
	}

	@Override
	public int compare(Object a_object1, Object a_object2)
	{
		return compareTables((ObjectDescriptor)a_object1, (ObjectDescriptor)a_object2);
	}
}
