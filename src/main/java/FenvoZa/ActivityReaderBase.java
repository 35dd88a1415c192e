package FenvoZa;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a table page by page from a bookmark: the first page's token comes from getStartBookmark(), each record is
 * mapped by getColumnMapping() (a JSON path to a column name) and handed to process(); after each page the next
 * page's token goes to saveBookmark(). The rows process() passes on are the session's.
 */
public abstract class ActivityReaderBase {
    protected final ObjectDescriptor metadata;
    protected final SourceMetadata state;
    protected final SourceMetadata connection;
    protected final ColumnCollection criteria;
    protected final MarketoContext options;
    private final Session session;
    /** Set by process() once a record passes the end of the range: run() reads no further page. */
    protected boolean done;

    protected ActivityReaderBase(SourceMetadata meta) throws HttpException {
        this.metadata = meta.table;
        this.state = meta;
        this.connection = meta;
        this.criteria = meta.columns;
        this.options = meta.connection;
        this.session = new Session(meta.connection, true);
    }

    /** Each column's JSON path (its other:xPath or internal name under /json/result) to its name. */
    protected Hashtable<String, String> getColumnMapping() throws HttpException {
        Hashtable<String, String> map = new Hashtable<String, String>();
        for (int i = 0; i < criteria.columnCount(); i++) {
            ColumnInfo c = criteria.getColumn(i);
            // Columns whose path is not under /json/result/ are still mapped here, but run() skips
            // them.
            map.put(QueryHelper.getParameterName(c, c.getName(), "/json/result/"), c.getName());
        }
        return map;
    }

    protected abstract String getStartBookmark() throws HttpException;

    protected void saveBookmark(String bookmark) {
        state.setBookmark(bookmark);
    }

    /** Passes the record on as a row of the session (the columns not set to null). */
    public void process(Tuple tuple) throws HttpException {
        RowData row = tuple.getRow();
        PropertyBag out = session.newRow();
        for (int i = 0; i < row.getColumns().size(); i++) {
            // Columns with a null name are dropped; only value index 0 of each column is passed
            // on.
            if (row.getColumns().get(i) != null) out.set((String) row.getColumns().get(i), row.getValue(i, 0));
        }
        session.commitRow();
    }

    public List<PropertyBag> getRows() {
        return session.getRows();
    }

    /** Reads every page from the start bookmark until the service has no more or a record passed the end. */
    public void run() throws HttpException {
        // The mapping is built once, before the first page, and reused for every record.
        Hashtable<String, String> mapping = getColumnMapping();
        String token = getStartBookmark();
        while (true) {
            QueryFilterBuilder plan = new QueryFilterBuilder(connection.getSettings(), metadata, criteria, options,
                    false, token, state.pageSize);
            plan.build();
            Object[] json = new Object[1];
            // The body is parsed in the callback. If the callback never runs, json[0] stays null
            // and the page counts as empty.
            MarketoRequests.createJsonRequest(plan.getUrl(), plan.getQueryString(),
                    "application/x-www-form-urlencoded; charset=UTF-8", options,
                    b -> json[0] = JsonPathReader.read(new String(b, StandardCharsets.UTF_8)), false,
                    JsonResponseHandler.skipErrorCodes, false, null).send("POST");
            // A body that is not a JSON object is read as an empty page: no records and no next
            // token, so the loop ends.
            Map<?, ?> page = json[0] instanceof Map ? (Map<?, ?>) json[0] : new LinkedHashMap<Object, Object>();
            Object result = page.get("result");
            for (Object record : result instanceof List ? (List<?>) result : new ArrayList<Object>()) {
                RowData row = new RowData();
                for (Map.Entry<String, String> m : mapping.entrySet()) {
                    if (m.getKey().startsWith("/json/result/")) {
                        // 13 is the length of "/json/result/", which leaves the path relative to
                        // the record, e.g. "attributes/name".
                        row.add(m.getValue(), texts(record, m.getKey().substring(13)));
                    }
                }
                process(new Tuple(row));
            }
            String next = JsonPathReader.text(page.get("nextPageToken"));
            // The token is saved even when this page ends the read, so a later run starts after
            // it. An empty token keeps the previous bookmark.
            if (!PlatformUtils.isEmpty(next)) saveBookmark(next);
            // Stops once process() set done, when there is no next token, or when moreResult is
            // not true (missing counts as false).
            if (done || PlatformUtils.isEmpty(next)
                    || !PlatformUtils.parseBool(JsonPathReader.text(page.get("moreResult")), false)) return;
            token = next;
        }
    }

    /** The texts at a relative path ("email", "attributes/name"); lists on the way are walked through. */
    private static List<String> texts(Object node, String path) {
        // Each segment replaces every node by its child under that key. A list is walked element
        // by element, and missing keys or non-map values drop out, so the result can be empty.
        List<Object> nodes = new ArrayList<Object>();
        nodes.add(node);
        for (String seg : path.split("/")) {
            List<Object> next = new ArrayList<Object>();
            for (Object n : nodes) {
                for (Object x : n instanceof List ? (List<?>) n : List.of(n)) {
                    Object v = x instanceof Map ? ((Map<?, ?>) x).get(seg) : null;
                    if (v != null) next.add(v);
                }
            }
            nodes = next;
        }
        List<String> out = new ArrayList<String>();
        // Texts come out in document order, one per matched node.
        for (Object n : nodes) out.add(JsonPathReader.text(n));
        return out;
    }
}
