/*
 * Immutable holder of a catalog name and a schema name; the constructor accepts either one as null
 * without checking.
 */
package FenvoZa;

/** A catalog and schema pair. */
public class CatalogSchema
{
	private final String catalogName, schemaName;

	public CatalogSchema(String catalogName, String schemaName)
	{
		this.catalogName = catalogName;
		this.schemaName = schemaName;
	}

	public String getCatalogName()
	{
		return catalogName;
	}

	public String getSchemaName()
	{
		return schemaName;
	}
}
