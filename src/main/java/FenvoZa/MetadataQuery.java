package FenvoZa;

/** A PreparedQuery under the name ColumnsMetaData uses. */
public class MetadataQuery extends PreparedQuery implements InternalQuery {
    private ConnectorContext context;
    private QueryStatement query;
    private FieldDef[] fields = new FieldDef[0];

    public MetadataQuery(StatementNode statement, ParameterList parameters) {
        super(statement, parameters);
    }

    /** A query whose result columns are known (ActivityQueryResolver). */
    public MetadataQuery(ConnectorContext context, QueryStatement query, FieldDef[] fields) {
        super(null, null);
        this.context = context;
        this.query = query;
        this.fields = fields;
    }

    public QueryStatement getQuery() {
        return query;
    }

    /** The result column of a select item, by its name (alias or column). */
    @Override
    public Object findField(Selectable field) {
        SqlNode item = field instanceof SqlNode ? (SqlNode) field : null;
        String name = item == null ? String.valueOf(field) : item.hasAlias() ? item.getAlias() : item.getColumnName();
        for (FieldDef f : fields) {
            if (f.getName().equalsIgnoreCase(name)) return f;
        }
        return null;
    }

    @Override
    public Object getContext() {
        return context;
    }
}
