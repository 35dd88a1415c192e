package FenvoZa;

/** A table of FROM: [catalog.][schema.]name or a subquery, with an alias. */
public class TableReference implements TableNode, QuerySource, TableName {
    private String catalog;
    private String schema;
    private String name;
    private SelectStatement subquery;
    private String alias;
    private TableReference parent;
    private JoinClause join;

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

    /** Where a system table comes from: its schema (null: a plain table). */
    public String getSource() {
        return schema;
    }

    public String getTableName() {
        return name;
    }

    /** Fills in the schema that the name leaves out. */
    public void resolveName(QualifiedName n) {
        if (n.getSchema() == null) {
            n.setSchema(schema);
        }
    }

    /** Links a table of FROM to the join that follows it (and that join's table back to it). */
    public void setJoin(JoinClause join) {
        this.join = join;
        join.getTable().parent = this;
    }

    @Override
    public JoinClause getJoin() {
        return join;
    }

    /** The table this one is joined to (the one before it in FROM), or null. */
    public TableReference getParent() {
        return parent;
    }

    public boolean hasParent() {
        return parent != null;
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
                : (catalog == null ? "" : "[" + catalog + "].") + (schema == null ? "" : "[" + schema + "].")
                + "[" + name + "]";
        return getAlias() == null ? t : t + " AS [" + getAlias() + "]";
    }
}
