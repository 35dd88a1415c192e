package FenvoZa;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The internal queries of the Marketo operations, and the output of a listed column (QueryRunner hands on to these).
 */
public class MarketoQueries {
    /** Lists a column: one output row of the session (TableName, ColumnName, DataTypeName, Length, flags). */
    public static void addColumn(FieldInfo column, Config session) {
        // A column session also keeps the column itself, besides the text row emitted below.
        if (session instanceof SelectOperation.ColumnSession) ((SelectOperation.ColumnSession) session).add(column);
        Map<?, ?> a = column.getAttributes();
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("TableName", (String) a.get("tablename"));
        row.put("ColumnName", column.getName());
        row.put("DataTypeName", column.getType());
        row.put("Length", String.valueOf(column.getLength()));
        // A missing iskey attribute gives "false"; the other missing attributes stay null.
        row.put("IsKey", String.valueOf(PlatformUtils.toBoolean((String) a.get("iskey"), false)));
        row.put("IsReadOnly", String.valueOf(column.isReadOnly()));
        row.put("InternalName", column.getInternalName());
        row.put("Description", column.getDescription());
        row.put("IsStandardColumn", (String) a.get("isstandardcolumn"));
        row.put("ColumnCapabilities", (String) a.get("columncapabilities"));
        ((OperationContext) session).emit(row);
    }

    /** Runs SQL text on the connection (EXEC or a query); its output rows. */
    public static Row[] query(String sql, MarketoContext connection) throws HttpException {
        List<PropertyBag> rows = MarketoOperations.execute(connection, ParsedQuery.parse(sql).getStatement()).getRows();
        return rows.toArray(new Row[0]);
    }

    /** Runs a query request; at most its spec's rows. */
    public static PropertyBag[] run(QueryHandle query, MarketoContext connection) throws HttpException {
        // The handle must be a QueryRequest; any other kind throws ClassCastException.
        QueryRequest request = (QueryRequest) query;
        SqlStatement statement = request.getStatement();
        if (MarketoHelpers.isProbeQuery(query) && statement instanceof SelectStatement
                && ((SelectStatement) statement).getTable() instanceof TableRef) {
            TableRef t = (TableRef) ((SelectStatement) statement).getTable();
            // Set before the run, so the table sees it when the statement is read.
            t.getAttributes().put("IsActivitiesProbeQuery", "true"); // its table reads it over REST (shouldUseBulk)
        }
        List<PropertyBag> rows = MarketoOperations.run(request.getSession(), request.getStatement()).getRows();
        int max = request.getSpec().getMaxRows();
        // A negative max means no limit; otherwise the smaller of max and the row count, e.g. max
        // 5 over 3 rows gives 3, and max 0 gives none.
        return rows.subList(0, max < 0 ? rows.size() : Math.min(max, rows.size())).toArray(new PropertyBag[0]);
    }
}
