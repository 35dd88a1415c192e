package FenvoZa;

/** A table named in a query built in code: TableRef.named("Leads").build(). */
public class TableRef extends TableReference implements QueryHandle {
    private final PropertyBag attributes = new PropertyBag();

    /** The query's attributes (IsActivitiesProbeQuery). */
    @Override
    public PropertyBag getAttributes() {
        return attributes;
    }

    public TableRef(String name) {
        this(name, null);
    }

    public TableRef(String name, String alias) {
        super(null, null, name, null, alias);
    }

    /** The table of a parsed query, under this name. */
    public TableRef(TableReference table) {
        this(table.getName(), table.getAlias());
        copyFrom(table);
    }

    private String view;

    /** Makes this table a view with this definition (a SELECT). */
    public TableRef setView(String definition) {
        view = definition;
        return this;
    }

    public String getViewText() {
        return view;
    }

    public boolean isView() {
        return view != null;
    }

    public String getCatalogName() {
        return getCatalog();
    }

    /** INFORMATION_SCHEMA and the driver's sys_ tables: no columns of the service. */
    public boolean isSystemTable() {
        return "INFORMATION_SCHEMA".equalsIgnoreCase(getSchema())
                || getName() != null && getName().toLowerCase().startsWith("sys_");
    }

    /** A table given as a call, name(args). */
    public boolean isTableFunction() {
        return getName() != null && getName().endsWith(")");
    }

    public static TableRef named(String name) {
        return new TableRef(name);
    }

    public TableRef build() {
        return this;
    }
}
