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
