package FenvoZa;

/** A table or view definition as the metadata files read it. */
public interface ObjectDescriptor extends Attributes {
    String getName();

    String getType();

    /** "Table" or "View". */
    default String getObjectKind() {
        return "VIEW".equalsIgnoreCase(getType()) ? "View" : "Table";
    }

    default String getTableName() {
        return getName();
    }

    default String getCatalogName() {
        return getProperty("CatalogName");
    }

    default String getSchemaName() {
        return getProperty("SchemaName");
    }

    default String getTableType() {
        return getType();
    }

    default boolean isHidden() {
        return PlatformUtils.toBoolean(getProperty("IsHidden"), false);
    }

    /** A table of a catalog and schema (type, description and hidden flag as given). */
    static ObjectDescriptor of(String catalog, String schema, String table, String type, String description,
            String internalName, boolean hidden, String owner) {
        TableDef t = new TableDef(table, type);
        t.getProperties().put("CatalogName", catalog == null ? "" : catalog);
        t.getProperties().put("SchemaName", schema == null ? "" : schema);
        t.getProperties().put("Description", description == null ? "" : description);
        t.getProperties().put("InternalTableName", internalName == null ? "" : internalName);
        t.getProperties().put("IsHidden", String.valueOf(hidden));
        return t;
    }
}
