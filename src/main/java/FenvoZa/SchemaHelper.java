package FenvoZa;

/** FieldMetadata under the names BulkImportTask calls. */
public class SchemaHelper extends FieldMetadata
{
    /** The API name of a column, else the default. */
    public static String getFieldName(FieldDef field, String defaultValue)
    {
        return field == null ? defaultValue : getInternalName(field, defaultValue);
    }

    public static boolean isCustomObject(ObjectDescriptor table)
    {
        return isCustomObjectsTable(table);
    }

    /** The API name of a table, else the default. */
    public static String getObjectName(ObjectDescriptor table, String defaultValue)
    {
        return getInternalName(table, defaultValue);
    }
}
