package FenvoZa;

/** A column as the operations see it: name, java.sql.Types code, key and read-only flags and its attributes. */
public interface FieldDef extends Attributes {
    String getName();

    int getDataType();

    boolean isKey();

    boolean isReadOnly();

    /** 1: an input parameter, 2: an output column. */
    int getDirection();

    /** Whether the column is output (not an input parameter only). */
    default boolean isOutput() {
        return getDirection() != 1;
    }

    default String getAttribute(String name) {
        return getProperty(name);
    }

    /** The java.sql.Types code, size and scale of the column (0: not known), as ColumnMetadataSet reads them. */
    /** The table (and its schema and catalog) the field belongs to, from its attributes. */
    default String getTableName() {
        return getProperty("TableName");
    }

    default String getSchemaName() {
        return getProperty("SchemaName");
    }

    default String getCatalogName() {
        return getProperty("CatalogName");
    }

    /** Whether the states of the field's values are tracked (attribute NeedsTracking). */
    default boolean needsTracking() {
        return "true".equalsIgnoreCase(getProperty("NeedsTracking"));
    }

    /** A key column's index is unique. */
    default boolean isUnique() {
        return isKey();
    }

    default String getColumnName() {
        return getName();
    }

    default int getType() {
        return getDataType();
    }

    default int getSize() {
        return 0;
    }

    default int getScale() {
        return 0;
    }
}
