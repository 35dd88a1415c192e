package FenvoZa;

/** A record of a response as the row handlers get it (RequestBuilder). */
public class QueryResult {
    private final JsonRecord record;

    private final java.util.Hashtable<Object, Object> attributes = new java.util.Hashtable<Object, Object>();

    public QueryResult(JsonRecord record) {
        this.record = record;
    }

    private FieldDef[] fields = new FieldDef[0];

    /** The result of a query run for its columns (ActivityQueryResolver). */
    public static QueryResult ofFields(FieldDef[] fields) {
        QueryResult r = new QueryResult((JsonRecord) null);
        r.fields = fields;
        return r;
    }

    private RowTable rows;

    /** The result of a query run for its rows (DataProvider's executor). */
    public static QueryResult ofRows(RowTable rows) {
        QueryResult r = new QueryResult((JsonRecord) null);
        r.rows = rows;
        return r;
    }

    /** The first column's values as text, one a row. */
    public java.util.List<Object> toList() {
        java.util.List<Object> out = new java.util.ArrayList<Object>();
        for (Object[] row : rows) out.add(row[0] == null ? null : row[0].toString());
        return out;
    }

    public FieldDef[] getFields() {
        return fields;
    }

    /** Nothing stays open: the rows are in memory. */
    public void close() {
    }

    protected QueryResult() {
        this(null);
    }

    /** The state of a pushdown result (MergedResult); a plain result is complete. */
    public ResultState getState() {
        return ResultState.Complete;
    }

    public java.util.List<Object> getValues() {
        return null;
    }

    public java.util.Hashtable<GroupKey, java.util.List<Object>> getGroupedValues() {
        return new java.util.Hashtable<GroupKey, java.util.List<Object>>();
    }

    public java.util.Hashtable<Object, Object> getAttributes() {
        return attributes;
    }

    public JsonRecord getResults() {
        return record;
    }

    public JsonRecord getData() {
        return record;
    }
}
