package FenvoZa;

/** A table of FROM: [catalog.][schema.]name or a subquery, with an alias. */
public class TableReference implements TableNode {
    private String catalog;
    private String schema;
    private String name;
    private SelectStatement subquery;
    private String alias;

    public TableReference(String name, String schema) {
        this(null, schema, name, null, null);
    }

    public TableReference(String catalog, String schema, String name, SelectStatement subquery, String alias) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.subquery = subquery;
        this.alias = alias;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getSchemaName() {
        return schema;
    }

    /** Takes the catalog, schema, name, subquery and alias of another table. */
    public void copyFrom(TableNode other) {
        TableReference t = (TableReference) other;
        catalog = t.catalog;
        schema = t.schema;
        name = t.name;
        subquery = t.subquery;
        alias = t.getAlias();
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    /** The name the table's columns are qualified with: the alias, else the table name. */
    public String getReferenceName() {
        return getAlias() != null ? getAlias() : name;
    }

    public SelectStatement getSubquery() {
        return subquery;
    }

    public boolean isSubquery() {
        return subquery != null;
    }

    @Override
    public String toString() {
        String t = subquery != null ? "(" + subquery + ")"
                : (catalog == null ? "" : "[" + catalog + "].") + (schema == null ? "" : "[" + schema + "].") + "[" + name + "]";
        return getAlias() == null ? t : t + " AS [" + getAlias() + "]";
    }
}
