package FenvoZa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * SELECT on a Marketo table (OperationRouter's handler for SELECT): the engine (QueryRunner over MarketoTableSource)
 * runs the statement; its rows become the session's output rows. read() is the REST side: QueryFilterBuilder turns
 * the filter into the request (filter names, URL template, _method=GET with a form body, fields), the pages are read
 * by nextPageToken (offset for the asset API), and each /json/result record becomes a row of the table's columns.
 */
public class SelectOperation implements OperationHandler {
    /** A session that keeps the columns a ListColumns run lists (MarketoQueries.addColumn). */
    static class ColumnSession extends OperationContext {
        final ColumnCollection columns;

        ColumnSession(MarketoContext connection, PropertyBag args, String table) {
            super(connection, args, null);
            this.columns = new ColumnCollection(table);
        }

        @SuppressWarnings("unchecked")
        void add(FieldInfo column) {
            // The column's attributes are copied, so the entry added below goes only into this
            // column's definition.
            Hashtable<Object, Object> a = new Hashtable<Object, Object>(column.getAttributes());
            if (!PlatformUtils.isEmpty(column.getInternalName())) {
                // An internal name the attributes already hold wins over the column's own.
                a.putIfAbsent("other:internalname", column.getInternalName());
            }
            // A missing "iskey" attribute counts as false.
            columns.addColumn(new ColumnInfo(column.getName(), column.getType(), column.getLength(),
                    PlatformUtils.toBoolean((String) a.get("iskey"), false), column.isReadOnly(), 2, a));
        }
    }

    @Override
    public void run(MarketoContext connection, HandlerCallback callback, ProcedureRequest request)
            throws HttpException {
        OperationRequest req = (OperationRequest) request;
        try {
            SelectStatement query = (SelectStatement) req.getStatement();
            // A SELECT with no table gets no table source.
            RowTable rows = new QueryRunner(query.getTable() == null ? null : new MarketoTableSource(connection),
                    settings(connection)).select(query);
            String[] names = rows.getColumnNames();
            List<Object[]> values = new ArrayList<Object[]>();
            for (Object[] row : rows) {
                Map<String, String> out = new LinkedHashMap<String, String>();
                // Values become text, and null stays null; the same text goes to the emitted row
                // and to the stored result.
                String[] text = new String[names.length];
                for (int i = 0; i < names.length; i++) {
                    out.put(names[i], text[i] = row[i] == null ? null : row[i].toString());
                }
                req.getSession().emit(out);
                values.add(text);
            }
            // With the result stored, ResultData.of(session) returns it rather than rebuilding it
            // from the session's rows.
            req.getSession().result = ResultData.of(names, values);
        } catch (HttpException e) {
            // HTTP errors pass through as they are; any other failure is wrapped.
            throw e;
        } catch (Exception e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /** Runs a query request on the connection for its result columns: the table's columns, an expression's text. */
    static QueryResult describe(MarketoContext connection, QueryRequest request) throws Exception {
        SelectStatement query = (SelectStatement) request.getSpec().getQuery().getStatement();
        RowTable t = new QueryRunner(new MarketoTableSource(connection), settings(connection)).select(query);
        ColumnCollection table = loadColumns(connection, query.getTableName());
        FieldDef[] fields = new FieldDef[t.getColumnNames().length];
        for (int i = 0; i < fields.length; i++) {
            String name = t.getColumnNames()[i];
            // Output columns past the select list, such as those a '*' expands to, have no item
            // and are matched by their output name.
            SqlNode item = i < query.getSelectList().size() ? query.getSelectList().get(i) : null;
            String source = item instanceof ColumnExpression ? ((ColumnExpression) item).getColumnName() : name;
            ColumnInfo c = null;
            for (int k = 0; k < table.columnCount() && c == null; k++) {
                if (table.getColumn(k).getName().equalsIgnoreCase(source)) c = table.getColumn(k);
            }
            // The table's definition is used only when the output label equals the column name. An
            // aliased column, such as SELECT Email AS E, becomes a new column "E" with Email's
            // type.
            fields[i] = c != null && c.getName().equalsIgnoreCase(name) ? c
                    : new ColumnInfo(name, c == null ? "string" : c.getTypeName(), 0, false, true, 2, null);
        }
        return QueryResult.ofFields(fields);
    }

    /** The engine settings the connection sets (RowSetBuffer, InListSliceSize, Verbosity, LogModules). */
    public static Properties settings(MarketoContext connection) {
        Properties p = new Properties();
        // Only non-empty settings are copied; the engine's default holds for the rest.
        for (String name : new String[] { "RowSetBuffer", "InListSliceSize", "Verbosity", "LogModules" }) {
            if (!PlatformUtils.isEmpty(connection.getProperty(name))) p.setProperty(name, connection.getProperty(name));
        }
        p.put("Log", new StatusLogger(connection.getLogger())); // the query trace goes to the connection's log
        return p;
    }

    /** The columns of a table with their attributes, listed once per connection. */
    @SuppressWarnings("unchecked")
    public static ColumnCollection loadColumns(MarketoContext connection, String table) throws HttpException {
        Map<String, ColumnCollection> known;
        synchronized (connection.getSharedState()) {
            // One map per connection, keyed case-insensitively by table name, so each table's
            // columns are listed once.
            known = (Map<String, ColumnCollection>) connection.getSharedState().computeIfAbsent(
                    "SelectOperation.columns",
                    k -> new TreeMap<String, ColumnCollection>(String.CASE_INSENSITIVE_ORDER));
        }
        ColumnCollection cols = known.get(table);
        // On a miss, ListColumns runs through a ColumnSession, which collects the columns it
        // lists.
        if (cols == null) {
            PropertyBag args = new PropertyBag();
            args.set("TableName", table);
            args.set("operationName", "ListColumns");
            ColumnSession session = new ColumnSession(connection, args, table);
            MarketoOperations.run(session, null);
            known.put(table, cols = session.columns);
        }
        return cols;
    }

    /**
     * The rows of a table that the API gives for the filter (the part it cannot take is left to the caller); a probe
     * query reads REST.
     */
    public static List<String[]> read(MarketoContext connection, ObjectDescriptor table, ColumnCollection columns,
            SqlNode filter, QueryHandle handle) throws HttpException {
        SelectStatement query = new SelectStatement(new TableReference(table.getName(), null));
        List<ColumnExpression> items = new ArrayList<ColumnExpression>();
        for (int i = 0; i < columns.columnCount(); i++) items.add(new ColumnExpression(columns.getColumn(i).getName()));
        query.setColumns(items);
        query.setCriteria(filter);
        // With the bulk API the rows come from export jobs, and the paging below is skipped.
        if (MarketoHelpers.shouldUseBulk(connection, handle, connection.getSharedState(), (TableSchema) table)) {
            // UseBulkAPI=true: the rows come from export jobs (BulkExportCommand)
            return values(BulkQuery.read(connection, query, columns), columns);
        }
        // The default is 300, and a value below 1 is an error. Larger values are cut to 300, so
        // 500 reads pages of 300.
        int pageSize = connection.getIntProperty("PageSize", 300);
        if (pageSize < 1) throw Messages.error("PageSize cannot be smaller than 1!");
        pageSize = Math.min(pageSize, 300);
        QueryFilterBuilder plan = plan(query, table, columns, connection, null, pageSize);
        String token = null;
        List<String[]> rows = new ArrayList<String[]>();
        // The asset and user-service APIs page by offset; the other tables page by the token each
        // page returns.
        boolean offsets = FieldMetadata.isRestAssetApi(table) || FieldMetadata.isUserServiceApi(table);
        // Activity and lead-change tables are read by ActivityReader in one call, without the loop
        // below.
        if (FieldMetadata.isActivitiesTable(table) || FieldMetadata.isLeadChangesTable(table)) {
            // ActivityReader: from a paging token for the start date up to the end date, attributes pivoted to columns
            ActivityReader reader = new ActivityReader(new SourceMetadata(connection, query, table, columns, pageSize));
            reader.run();
            return values(reader.getRows(), columns);
        }
        while (true) {
            // PagedRequest reads one page into the session's rows and keeps the next page's token; the asset and user
            // service APIs page by offset: the next page starts a page further, until a page is short (or empty, when
            // a record gives several rows)
            QueryJob job = new QueryJob(connection, query, columns, token);
            new PagedRequest(job).runQuery();
            List<String[]> page = values(job.getSession().getRows(), columns);
            // StaticListMembership filtered by id reads a lead's lists, and those rows need their
            // ids rearranged.
            rows.addAll(table.getName().equalsIgnoreCase("StaticListMembership") && plan.hasFilter("id")
                    ? listsOfLead(page, columns, filter) : inputs(page, columns, filter));
            String next = job.getTrace().getNextToken();
            // Offset paging stops when the plan is finished, the page is empty, or the page is
            // short. A short page does not stop it when the table has sub-repeat paths, because
            // one record can then give several rows. Token paging stops when no next token comes
            // back.
            boolean last = offsets ? plan.isFinished() || page.isEmpty()
                    || page.size() < pageSize && FieldMetadata.getSubRepeatXPaths(table).isEmpty() : next == null;
            // The first request has a null token; the offset then runs 0 + 300 = 300, 600 and so
            // on with pageSize 300.
            token = offsets ? String.valueOf(PlatformUtils.parseInt(token, 0) + pageSize) : next;
            if (last) {
                return rows;
            }
        }
    }

    /** The rows with the values of their input-only columns (other:IsPseudoColumn) that WHERE gives with =. */
    private static List<String[]> inputs(List<String[]> rows, ColumnCollection columns, SqlNode filter) {
        for (SqlNode p : QueryRunner.conjuncts(filter)) {
            OperatorExpression o = p instanceof OperatorExpression ? (OperatorExpression) p : null;
            // Only column = non-null literal parts count; any other comparison, or an OR, gives
            // nothing.
            if (o != null && o.getOperator() == ComparisonOperator.EQUAL
                    && o.getLeftOperand() instanceof ColumnExpression
                    && o.getRightOperand() instanceof LiteralExpression
                    && !((LiteralExpression) o.getRightOperand()).isNullLiteral()) {
                ColumnExpression c = (ColumnExpression) o.getLeftOperand();
                LiteralExpression v = (LiteralExpression) o.getRightOperand();
                for (int i = 0; i < columns.columnCount(); i++) {
                    ColumnInfo column = columns.getColumn(i);
                    if (FieldMetadata.isPseudoColumn(column) && column.getName().equalsIgnoreCase(c.getName())) {
                        // Every row of the page gets the literal's text in that column, changed in
                        // place.
                        for (String[] r : rows) r[i] = CriteriaVisitor.text(v.getValue());
                    }
                }
            }
        }
        return rows;
    }

    /**
     * The rows of leads/{id}/listMembership.json: its records are the lead's lists, so their id is the ListId and the
     * LeadId is the WHERE's (with a WHERE ListId too, only that list's row stays).
     */
    private static List<String[]> listsOfLead(List<String[]> page, ColumnCollection columns, SqlNode filter) {
        int list = -1, lead = -1;
        for (int i = 0; i < columns.columnCount(); i++) {
            if (columns.getColumn(i).getName().equalsIgnoreCase("ListId")) list = i;
            if (columns.getColumn(i).getName().equalsIgnoreCase("LeadId")) lead = i;
        }
        List<String> ids = new ArrayList<String>();
        // The record ids are taken before inputs writes the WHERE's LeadId over that column.
        for (String[] r : page) ids.add(r[lead]);
        inputs(page, columns, filter);
        List<String[]> out = new ArrayList<String[]>();
        for (int k = 0; k < page.size(); k++) {
            String[] r = page.get(k);
            // A ListId that the WHERE set and that differs from the record's id drops the row;
            // otherwise ListId takes the record's id.
            if (r[list] != null && !r[list].equals(ids.get(k))) continue;
            r[list] = ids.get(k);
            out.add(r);
        }
        return out;
    }

    /** The rows' values in column order (by the columns' names as the readers keep them). */
    private static List<String[]> values(List<PropertyBag> rows, ColumnCollection columns) {
        List<String[]> out = new ArrayList<String[]>();
        for (PropertyBag r : rows) {
            String[] row = new String[columns.columnCount()];
            // Values are looked up under the escaped column name, as the readers store them.
            for (int i = 0; i < row.length; i++) row[i] = r.get(TextUtil.escape(columns.getColumn(i).getName()));
            out.add(row);
        }
        return out;
    }

    private static QueryFilterBuilder plan(SqlStatement query, ObjectDescriptor table, ColumnCollection columns,
                                           MarketoContext connection, String token, int pageSize) throws HttpException {
        QueryFilterBuilder plan = new QueryFilterBuilder(query, table, columns, connection, false, token, pageSize);
        try {
            plan.build();
        } catch (HttpException e) {
            // When the plan has recorded an error of its own, this failure is dropped so that the
            // recorded error is the one thrown.
            if (plan.getError() == null) throw e;
        }
        // an error while reading WHERE (a column the table lacks) comes first
        if (plan.getError() != null) throw ExceptionUtils.wrap(plan.getError());
        return plan;
    }
}
