package FenvoZa;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Runs a SELECT over a TableSource: it takes each FROM table's rows from the source (with the WHERE part of that
 * table, and ORDER BY and LIMIT when the query is a plain scan), joins them, then does what the source does not:
 * WHERE, GROUP BY with the aggregates of SqlFunctions and MEDIAN (MedianCalculator), HAVING, the select list, DISTINCT,
 * ORDER BY (RowGrouper when the source gave the rows in the order of the first of two keys), OFFSET and LIMIT.
 * A large IN list on a single table is sent to the source in slices (InListSliceSize, default 50). Rows are kept in
 * memory, or on disk when the setting RowSetBuffer is Disk.
 */
public class QueryRunner implements EvalContext {
    private final TableSource source;
    private final Properties settings;
    private final Map<String, Object> values = new HashMap<>();
    /**
     * Keyed by identity, so equal subquery statements in different places are run separately.
     * Cleared for each query, so parameter values from an earlier call are not reused.
     */
    private final Map<SelectStatement, List<Object>> subqueries = new IdentityHashMap<>();
    private TraceListener trace;
    private RewritePlan plan = new RewritePlan();
    /**
     * Statements that already carry their LIMIT/OFFSET wrapping; run checks it so running the
     * inner query does not wrap it again.
     */
    private final Set<SelectStatement> wrapped = java.util.Collections.newSetFromMap(new IdentityHashMap<>());

    /** A runner over the source; with Verbosity 3 or more (and LogModules empty or naming SQL) it traces each query. */
    public QueryRunner(TableSource source, Properties settings) {
        this.source = source;
        this.settings = settings == null ? new Properties() : settings;
        String modules = this.settings.getProperty("LogModules", "");
        // A Verbosity that is not an integer throws NumberFormatException here.
        if (Integer.parseInt(this.settings.getProperty("Verbosity", "1").trim()) >= 3
                && (modules.isEmpty() || modules.toUpperCase().contains("SQL"))) {
            trace = new LogTraceListener(3, "QueryRunner", false,
                    line -> Logs.forContext(this.settings.get("Log")).log(LogMessage.of(line), LogCategory.COMMENTS));
        }
    }

    /** The listener the stages of each query go to (null: none). */
    public void setTrace(TraceListener trace) {
        this.trace = trace;
    }

    /** Parses the SQL text and runs it; it must be a SELECT. */
    public RowTable execute(String sql) throws Exception {
        SqlStatement s = QueryParser.parse(sql);
        if (!(s instanceof SelectStatement)) {
            // SQLState 42000, the same state the parser uses for syntax errors.
            throw new SQLException("Not a query: " + sql, "42000");
        }
        return select((SelectStatement) s);
    }

    /** The value of an expression that names no column (an INSERT or SET value, a bound parameter). */
    public Object evaluate(SqlNode constant) throws Exception {
        return constant.evaluate(this, null);
    }

    /** The values of a subquery: those of its one selected field (ActivityQueryResolver), else of its first column. */
    List<Object> subquery(SelectStatement s) throws Exception {
        // Each subquery runs at most once per query, however many rows refer to it.
        List<Object> out = subqueries.get(s);
        if (out == null) {
            out = new ArrayList<>();
            RowTable t = run(s);
            List<String> names = Arrays.asList(t.getColumnNames());
            FieldDef[] columns = new FieldDef[names.size()];
            for (int i = 0; i < columns.length; i++) {
                // Each result column is described as a string column; only its name matters to the
                // lookup below.
                columns[i] = new ColumnInfo(names.get(i), "string", 0, false, true, 2, null);
            }
            // the query of its one selected field, over the columns of the subquery's result
            MetadataQuery result = new MetadataQuery(null, s, columns);
            FieldQuery field = null;
            if (s.getSelectList().size() == 1 && result.findField(s.getSelectList().get(0)) != null) {
                TableMetadata table = new TableMetadata(s.getTableName());
                table.setTableInfo(new QueryTableInfo(s));
                field = new ActivityQueryResolver(table).resolve(result);
            }
            // Without a resolved field, the first column's values are used.
            int at = field == null ? 0 : names.indexOf(field.getColumn().getName());
            for (Object[] r : t) {
                out.add(r[at]);
            }
            subqueries.put(s, out);
        }
        return out;
    }

    /**
     * The filter with each AND part x IN (SELECT ...) as x IN (the subquery's values), which the source can take (the
     * API then asks for Leads by Id); a subquery without rows gives 1 = 0.
     */
    private SqlNode subqueryValues(SqlNode filter) throws Exception {
        SqlNode out = null;
        for (SqlNode p : conjuncts(filter)) {
            OperatorExpression o = p instanceof OperatorExpression ? (OperatorExpression) p : null;
            if (o != null && o.getOperator() == ComparisonOperator.IN
                    && o.getRightOperand() instanceof SubqueryExpression) {
                List<SqlExpression> items = new ArrayList<>();
                for (Object v : subquery(((SubqueryExpression) o.getRightOperand()).getQuery())) {
                    items.add(new LiteralExpression(v));
                }
                // An empty subquery becomes a constant false condition, so the source is never
                // sent an empty IN list. The other AND parts are kept as they are, in order.
                p = items.isEmpty() ? Comparison.ALWAYS_FALSE
                        : new OperatorExpression(o.getLeftOperand(), ComparisonOperator.IN, new ListExpression(items));
            }
            out = and(out, p);
        }
        return out;
    }

    /** NTILE(n) OVER (ORDER BY ...): NtileFunction binds n over the window; each row gets its bucket in that order. */
    private void ntile(SqlCall call, List<QueryRow> rows) throws Exception {
        SqlNode n = call.getArguments().isEmpty() ? null : call.arg(0);
        ExpressionNode argument = n == null ? null : row -> new LiteralValue(n.evaluate(this, null));
        NtileFunction function = new NtileFunction(null, argument, null);
        function.setWindow(call.getWindow());
        function.validate(call.getName(), n, null, null, false);
        // n is evaluated without a row, so it must be a constant.
        Object buckets = n.evaluate(this, null);
        NtileValue value = (NtileValue) function.bindBuckets(new NtileValue(1), new BoundValue() {
            public int getType() {
                return typeOf(buckets, null);
            }

            public Object getValue() {
                return buckets;
            }
        });
        List<Row> ordered = new ArrayList<>();
        List<OrderItem> order = (List<OrderItem>) value.getOrderKeys();
        for (QueryRow q : rows) {
            Object[] keys = new Object[order.size()];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = order.get(i).getExpression().evaluate(this, q);
            }
            ordered.add(new OutputRow(null, new Object[] {q}, keys));
        }
        // Rows are numbered in window order; each gets the bucket for its position and the row
        // count. The bucket is stored under the call itself, by identity.
        ordered.sort(order(order));
        for (int i = 0; i < ordered.size(); i++) {
            QueryRow q = (QueryRow) ((OutputRow) ordered.get(i)).values[0];
            if (q.aggregates == null) {
                q.aggregates = new IdentityHashMap<>();
            }
            q.aggregates.put(call, value.bucketOf(i, ordered.size()));
        }
    }

    @Override
    public Object getValue(String name) {
        return values.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public Properties getSettings() {
        return settings;
    }

    /** The settings as the rewriters' ServerContext: its options and settings are the connection properties. */
    private ServerContext context() {
        return (ServerContext) java.lang.reflect.Proxy.newProxyInstance(ServerContext.class.getClassLoader(),
                new Class<?>[] {ServerContext.class}, (p, m, a) -> {
            // The first argument is the setting name and the second, where present, its default;
            // an unset setting returns the default.
            String v = a == null || a.length == 0 ? null : settings.getProperty(String.valueOf(a[0]));
            switch (m.getName()) {
                case "getBooleanSetting": case "getBooleanOption": case "getBoolean":
                    return v == null ? a[1] : PlatformUtils.parseBool(v.trim(), (Boolean) a[1]);
                case "getIntSetting": case "getIntOption":
                    // A non-numeric value throws NumberFormatException.
                    return v == null ? a[1] : Integer.valueOf(v.trim());
                case "getStringOption":
                    return v == null ? a[1] : v;
                case "getOption": case "resolveAlias": case "getProperty":
                    return v;
                case "getPrimaryPoolFactory": case "getSecondaryPoolFactory":
                    // The pool factory runs each task on the calling thread.
                    return (PoolFactory) () -> Runnable::run;
                case "hashCode":
                    // hashCode and equals go by identity so the proxy can be used as a map key.
                    return System.identityHashCode(p);
                case "equals":
                    return p == a[0];
                case "toString":
                    return "ServerContext" + settings.stringPropertyNames();
                default:
                    // Any other method throws, so a rewriter needing more than settings fails
                    // immediately.
                    throw new UnsupportedOperationException(m.getName());
            }
        });
    }

    private boolean disk() {
        return "Disk".equalsIgnoreCase(settings.getProperty("RowSetBuffer", "Memory"));
    }

    /** Where rows are kept: QueryContext.createBuffer decides (a DiskRowBuffer with RowSetBuffer=Disk), else memory. */
    private RowBuffer buffer() throws Exception {
        RowBuffer b = context(new Session()).createBuffer();
        // Memory is the fallback when QueryContext gives no buffer.
        return b != null ? b : new RowBuffer();
    }

    private QueryContext context(Session session) {
        return new QueryContext(session, 0, session);
    }

    /** The statement's session for QueryContext: the settings as its connection, RowSetSettings.DEFAULT. */
    private class Session implements CompileContext, QuerySession {
        @Override
        public ParameterList getParameters() {
            return new ParameterList();
        }

        @Override
        public RuleSet getRules() {
            return null;
        }

        @Override
        public QuerySchema getSchema() {
            return null;
        }

        @Override
        public Object getConfig() {
            return context();
        }

        @Override
        public CompiledQuery getStatement() {
            return null;
        }

        @Override
        public FieldMetadataCache getFieldCache() {
            return new FieldMetadataCache(context(), new StatusLogger());
        }

        @Override
        public RowSetSettings getRowSetSettings() {
            return RowSetSettings.DEFAULT;
        }

        @Override
        public boolean compareFields(TableRef table, FieldDef field1, FieldDef field2) {
            return NameCompare.matches(field1.getName(), field2.getName());
        }

        @Override
        public KeyCatalog getCatalog() {
            return key -> null;
        }

        @Override
        public SessionConnection getConnection() {
            return () -> settings;
        }

        @Override
        public int adjustRowLimit(int rowLimit) {
            return rowLimit;
        }

        @Override
        public Object getValueContext() {
            return QueryRunner.this;
        }

        @Override
        public KeyFormatter getFormatter(boolean forUpdate) {
            return String::valueOf;
        }
    }

    /** Runs the query (after the rewrites of RewriteChain); its parameters must be bound. */
    public RowTable select(SelectStatement query) throws Exception {
        // Per-query state is reset before each query.
        subqueries.clear();
        wrapped.clear();
        plan = new RewritePlan();
        if (trace == null) {
            return run(query);
        }
        trace.begin(new ExecutionContext(new QuerySpec(new ParsedQuery(query), -1)), query.toString(), false, 0);
        try {
            RowTable t = run(query);
            // onError with a null error marks success, with the row count.
            trace.onError(null, new ExecutionResult(((RowBuffer) t.rows()).size()));
            return t;
        } catch (Exception e) {
            trace.onError(e, null);
            throw e;
        }
    }

    private RowTable run(SelectStatement query) throws Exception {
        return run(query, -1);
    }

    /** need: how many rows the enclosing query takes from this one, in its order (-1: all). */
    private RowTable run(SelectStatement query, int need) throws Exception {
        SelectStatement s = RewriteChain.rewrite(query, context());
        // The wrapper and its inner query are both recorded, so neither is wrapped again when run
        // recursively.
        if ((s.getLimit() != null || s.getOffset() != null) && !wrapped.contains(s)) {
            // LIMIT/OFFSET as a query over the unlimited one (SubqueryRewriter);
            // a bare SELECT's limit goes to its table
            s = (SelectStatement) new SubqueryRewriter(new RewriteContext(s, source, java.util.Set.of())).apply(plan);
            wrapped.add(s);
            wrapped.add(s.getTable().getSubquery());
        }
        List<TableReference> tables = new ArrayList<>();
        List<String> joinTypes = new ArrayList<>();
        if (s.getTable() != null) {
            tables.add(s.getTable());
            joinTypes.add("FROM");
        }
        for (JoinClause j : s.getJoins()) {
            // Each table carries the join that follows it.
            tables.get(tables.size() - 1).setJoin(j);
            tables.add(j.getTable());
            joinTypes.add(j.getType().name());
        }
        EquivalenceSets equal = propagation(s, tables, joinTypes);
        List<SqlNode> items = s.getSelectList();
        List<SqlCall> aggregates = new ArrayList<>(), windows = new ArrayList<>();
        List<SqlNode> scanned = new ArrayList<>(items);
        s.getOrderBy().forEach(o -> scanned.add(o.getExpression()));
        scanned.add(s.getHaving());
        for (SqlNode n : scanned) {
            // Aggregates are gathered from the select list, ORDER BY and HAVING, once each by
            // equality; calls with a window go to windows.
            for (SqlNode a : n == null ? List.<SqlNode>of() : n.all()) {
                if (a instanceof SqlCall && ((SqlCall) a).isAggregate() && !aggregates.contains(a)) {
                    aggregates.add((SqlCall) a);
                } else if (a instanceof SqlCall && ((SqlCall) a).getWindow() != null) {
                    windows.add((SqlCall) a);
                }
            }
        }
        boolean grouped = !aggregates.isEmpty() || !s.getGroupBy().isEmpty();
        // Only a plain single-table query lets the source sort and limit: no grouping, windows,
        // DISTINCT or HAVING, and ORDER BY on plain columns.
        boolean plain = tables.size() == 1 && !grouped && windows.isEmpty() && !s.isDistinct() && s.getHaving() == null
                && s.getOrderBy().stream().allMatch(o -> o.getExpression() instanceof ColumnExpression);
        // Without its own LIMIT, a query takes the enclosing query's need.
        int limit = intValue(s.getLimit(), need), offset = intValue(s.getOffset(), 0);

        // FROM: each table from the source, joined left to right
        int sorted = 0;
        QueryRow.RowLayout layout = new QueryRow.RowLayout();
        // One empty row, so a SELECT without FROM evaluates its list once; the first table
        // replaces it.
        Iterable<Object[]> rows = List.<Object[]>of(new Object[0]);
        for (int t = 0; t < tables.size(); t++) {
            TableReference ref = tables.get(t);
            // The first table can be missing from a row when any join is RIGHT or FULL. A WHERE
            // part on a side that can be missing is checked only after the join: a scan filter
            // such as b.x IS NULL would change which rows get null padding.
            boolean nullable = t == 0 ? joinTypes.contains("RIGHT") || joinTypes.contains("FULL")
                    : joinTypes.get(t).equals("LEFT") || joinTypes.get(t).equals("FULL");
            SqlNode filter = subqueryValues(and(nullable ? null : pushable(s.getCriteria(), ref, tables.size() == 1),
                    derived(equal, s.getCriteria(), ref)));
            // For an INNER join, the key values of the rows so far narrow this table's scan.
            if (t > 0 && joinTypes.get(t).equals("INNER") && !ref.isSubquery()) {
                filter = and(filter, keys(rows, layout, ref, s.getJoins().get(t - 1).getCondition(), filter));
            }
            // A limit placed by SubqueryRewriter takes precedence. Otherwise a plain query asks
            // for limit plus offset rows, since the offset is skipped here: LIMIT 10 OFFSET 5 asks
            // for 15.
            Expression pushed = plan.getLimit(ref);
            RowTable data = ref.isSubquery() ? run(ref.getSubquery(),
                    plain && s.getCriteria() == null && s.getOrderBy().isEmpty() && limit >= 0 ? limit + offset : -1)
                    : scan(ref, filter, plain ? s.getOrderBy() : null,
                    pushed != null ? intValue((SqlNode) pushed, -1) : plain && limit >= 0 ? limit + offset : -1);
            // The number of leading ORDER BY keys the source returned already sorted; only a plain
            // query counts.
            sorted = plain ? data.getSortedKeys() : 0;
            // The number of columns in the layout before this table's.
            int width = layout.size();
            for (int i = 0; i < data.getColumnNames().length; i++) {
                layout.add(ref.getReferenceName(), data.getColumnNames()[i], data.getColumnTypes()[i]);
            }
            // the first table's rows are read once, as they come (from disk with RowSetBuffer=Disk)
            rows = t == 0 ? data : join(rows, data.toList(), width, layout, joinTypes.get(t),
                    s.getJoins().get(t - 1).getCondition());
        }

        // WHERE, then GROUP BY with the aggregates and HAVING
        List<QueryRow> current = new ArrayList<>();
        // All of WHERE is checked again here, whatever the source applied; only TRUE keeps a row,
        // so NULL drops it.
        for (Object[] r : rows) {
            QueryRow q = new QueryRow(layout, r);
            if (s.getCriteria() == null
                    || OperatorExpression.truth(s.getCriteria().evaluate(this, q)) == Boolean.TRUE) {
                current.add(q);
            }
        }
        if (grouped) {
            current = group(s, layout, current, aggregates);
        }
        // Windows are applied after grouping, so NTILE sees the grouped rows.
        for (SqlCall w : windows) {
            ntile(w, current);
        }

        // select list, DISTINCT, ORDER BY, OFFSET and LIMIT
        List<SqlNode> outputs = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (SqlNode n : items) {
            if (n instanceof ColumnExpression && "*".equals(((ColumnExpression) n).getName())) {
                ColumnExpression c = (ColumnExpression) n;
                for (int i = 0; i < layout.size(); i++) {
                    // A star expands to every layout column, or only to those of the named table.
                    if (c.getTableName() == null || c.getTableName().equalsIgnoreCase(layout.tables.get(i))) {
                        outputs.add(new ColumnExpression(layout.tables.get(i), layout.names.get(i)));
                        names.add(layout.names.get(i));
                    }
                }
            } else {
                outputs.add(n);
                names.add(n.hasAlias() ? n.getAlias() : n.getColumnName());
            }
        }
        List<Row> result = new ArrayList<>();
        Set<List<Object>> seen = new LinkedHashSet<>();
        String[] labels = names.toArray(new String[0]);
        for (QueryRow q : current) {
            Object[] out = new Object[outputs.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = outputs.get(i).evaluate(this, q);
            }
            // DISTINCT compares the output values, before sort keys are taken; the first row with
            // those values is kept.
            if (s.isDistinct() && !seen.add(Arrays.asList(out))) {
                continue;
            }
            Object[] keys = new Object[s.getOrderBy().size()];
            for (int i = 0; i < keys.length; i++) {
                SqlNode e = s.getOrderBy().get(i).getExpression();
                // An integer literal sorts by output position, counted from 1: ORDER BY 2 sorts by
                // the second output column.
                int at = e instanceof LiteralExpression && ((LiteralExpression) e).getValue() instanceof Integer
                        ? (Integer) ((LiteralExpression) e).getValue() - 1 : -1;
                keys[i] = at >= 0 ? out[at] : e.evaluate(this, q);
            }
            result.add(new OutputRow(labels, out, keys));
        }
        // The source sorted by the first key only; RowGrouper orders each run of equal first keys
        // by the second.
        if (sorted == 1 && s.getOrderBy().size() == 2) {
            // the rows come in the order of the first key: RowGrouper sorts each run of equal first keys
            RowGrouper grouper = new RowGrouper();
            grouper.init(List.of(new SortedField(s.getOrderBy().get(0), 0),
                    new SortedField(s.getOrderBy().get(1), 1)), this);
            result = grouper.groupRows(result, true);
        } else if (sorted < s.getOrderBy().size()) {
            // List.sort is stable, so rows with equal keys keep their order.
            result.sort(order(s.getOrderBy()));
        }
        RowBuffer buffer = buffer();
        int[] types = new int[outputs.size()];
        // Rows offset to offset + limit - 1 are kept: OFFSET 5 LIMIT 10 keeps rows 5 to 14.
        for (int i = offset; i < result.size() && (limit < 0 || i < offset + limit); i++) {
            buffer.add(((OutputRow) result.get(i)).values);
        }
        for (int i = 0; i < types.length; i++) {
            SqlNode n = outputs.get(i);
            int at = n instanceof ColumnExpression
                    ? layout.find(((ColumnExpression) n).getTableName(), ((ColumnExpression) n).getName()) : -1;
            // A column takes its type from the table; any other output takes it from the first
            // row's value, or VARCHAR when there are no rows.
            types[i] = at >= 0 ? layout.types.get(at)
                    : result.isEmpty() ? 12 : typeOf(((OutputRow) result.get(0)).values[i], n);
        }
        return new RowTable(names.toArray(new String[0]), types, buffer);
    }

    private int intValue(SqlNode n, int dflt) throws Exception {
        Object v = n == null ? null : n.evaluate(this, null);
        // A null value gives the default; other numbers are truncated to int.
        return v == null ? dflt : OperatorExpression.number(v).intValue();
    }

    static int typeOf(Object v, SqlNode n) {
        // java.sql.Types codes. COUNT is always INTEGER. Timestamp is tested before java.util.Date
        // because it is a subclass of it.
        return n instanceof SqlCall && ((SqlCall) n).getName().equalsIgnoreCase("COUNT") ? 4 : v instanceof Integer ? 4
                : v instanceof Long ? -5 : v instanceof java.math.BigDecimal ? 3 : v instanceof Double ? 8
                : v instanceof Boolean ? 16 : v instanceof java.sql.Timestamp ? 93 : v instanceof java.util.Date ? 91
                : 12;
    }

    private static Comparator<Row> order(List<OrderItem> order) {
        return (a, b) -> {
            for (int i = 0; i < order.size(); i++) {
                Object x = ((OutputRow) a).keys[i], y = ((OutputRow) b).keys[i];
                // Ascending puts nulls first and descending puts them last; NULLS LAST puts them
                // last in either direction.
                int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : OperatorExpression.compare(x, y);
                if (c != 0 && (x == null || y == null) && order.get(i).isNullsLast()) {
                    return x == null ? 1 : -1;
                }
                if (c != 0) {
                    return order.get(i).isDescending() ? -c : c;
                }
            }
            return 0;
        };
    }

    /** The rows of a table, with a large IN list of the filter sent in slices whose results are put together. */
    private RowTable scan(TableReference ref, SqlNode filter, List<OrderItem> order, int limit) throws Exception {
        // A setting that is not an integer throws NumberFormatException.
        int slice = Integer.parseInt(settings.getProperty("InListSliceSize", "50"));
        List<SqlNode> parts = conjuncts(filter);
        for (SqlNode p : parts) {
            OperatorExpression o = p instanceof OperatorExpression ? (OperatorExpression) p : null;
            // Only the first IN list longer than the slice size is sliced, and the method returns
            // after it.
            if (o != null && o.getOperator() == ComparisonOperator.IN && o.getLeftOperand() instanceof ColumnExpression
                    && o.getRightOperand() instanceof ListExpression
                    && ((ListExpression) o.getRightOperand()).getItems().size() > slice) {
                ColumnExpression c = (ColumnExpression) o.getLeftOperand();
                ListExpression l = (ListExpression) o.getRightOperand();
                // InPredicatePushdown reads the list's values a slice at a time;
                // QueryContext's odometer says when they are done
                Set<Object> values = new LinkedHashSet<>();
                // Values are evaluated once and deduplicated in their order before slicing.
                for (SqlExpression e : l.getItems()) {
                    values.add(((SqlNode) e).evaluate(this, null));
                }
                InListSlices in = new InListSlices(c, new ArrayList<>(values), slice);
                QueryContext context = context(new Session());
                InPredicatePushdown pushdown = new InPredicatePushdown(in, c.getName(), in, false, in, context, null);
                pushdown.disable();
                RowTable first = null;
                RowBuffer rows = buffer();
                do {
                    List<SqlExpression> part = new ArrayList<>();
                    for (DataValue v : ((ValueSet) pushdown.collectValues(false)).keySet()) {
                        part.add(new LiteralExpression(v.getValue()));
                    }
                    SqlNode f = new OperatorExpression(o.getLeftOperand(), ComparisonOperator.IN,
                            new ListExpression(part));
                    // Each slice is sent with all other AND parts of the filter.
                    for (SqlNode other : parts) {
                        f = other == p ? f : new LogicalExpression("AND", f, other);
                    }
                    // Sliced scans are sent without order or limit, since their results are only
                    // appended.
                    first = scanTraced(ref, f, null, -1);
                    for (Object[] r : first) {
                        rows.add(r);
                    }
                } while (context.tryAdvance(c.getName()));
                return new RowTable(first.getColumnNames(), first.getColumnTypes(), rows);
            }
        }
        RowTable t = scanTraced(ref, filter, order, limit);
        // With RowSetBuffer=Disk, the source's rows are copied into a disk buffer.
        if (!disk()) {
            return t;
        }
        RowBuffer rows = buffer();
        for (Object[] r : t) {
            rows.add(r);
        }
        return new RowTable(t.getColumnNames(), t.getColumnTypes(), rows);
    }

    private RowTable scanTraced(TableReference ref, SqlNode filter, List<OrderItem> order, int limit) throws Exception {
        if (trace == null) {
            return source.scan(ref, filter, order, limit);
        }
        trace.onTableStatement(ref, new TraceStatement("WHERE " + filter + (order == null || order.isEmpty() ? ""
                : " ORDER BY " + SqlStatement.join(order)) + (limit < 0 ? "" : " LIMIT " + limit), true));
        try {
            RowTable t = source.scan(ref, filter, order, limit);
            // onError with null marks the table statement as done.
            trace.onError(null, null);
            return t;
        } catch (Exception e) {
            trace.onError(e, null);
            throw e;
        }
    }

    /**
     * The columns that the joins' ON conditions and WHERE make equal (PropagatedCriteria), for a join of INNER and LEFT
     * joins; null for none. WHERE is traced with them.
     */
    private EquivalenceSets propagation(SelectStatement s, List<TableReference> tables, List<String> joinTypes)
            throws Exception {
        // No propagation for a single table, or when a RIGHT or FULL join can leave a side empty.
        if (tables.size() < 2 || joinTypes.contains("RIGHT") || joinTypes.contains("FULL")) {
            return null;
        }
        List<SqlNode> parts = conjuncts(s.getCriteria());
        // WHERE and every ON condition feed the equivalences together.
        s.getJoins().forEach(j -> parts.addAll(conjuncts(j.getCondition())));
        QueryLog log = trace == null ? new SilentQueryLog() : (m, c) -> Logs.forContext(null).log(m, c);
        return new PropagatedCriteria(tables, new CriteriaSet(parts), null, log).getPropagation();
    }

    /**
     * The AND parts of WHERE comparing a column with a constant, put on the columns of this table that the joins make
     * equal to it: WHERE l.Id IN (1, 3) with ON l.Id = a.LeadId gives a.LeadId IN (1, 3) for the scan of a.
     */
    private static SqlNode derived(EquivalenceSets equal, SqlNode where, TableReference ref) {
        SqlNode out = null;
        for (SqlNode p : equal == null ? List.<SqlNode>of() : conjuncts(where)) {
            OperatorExpression o = p instanceof OperatorExpression ? (OperatorExpression) p : null;
            // Only comparison operators ordered before IS in the enum qualify, with a right side
            // free of columns and subqueries.
            FieldRef f = o != null && o.getOperator().ordinal() < ComparisonOperator.IS.ordinal()
                    && o.getRightOperand().all().stream()
                    .noneMatch(n -> n instanceof ColumnExpression || n instanceof SubqueryExpression)
                    ? CriteriaSet.column(o.getLeftOperand(), null) : null;
            for (FieldRef g : f == null || equal.find(f) == null ? java.util.Set.<FieldRef>of() : equal.find(f)) {
                // The column the condition was written on is skipped, so it is not added twice.
                if (!g.equals(f) && g.getTableName().equalsIgnoreCase(ref.getReferenceName())) {
                    out = and(out, new Comparison(new ColumnExpr(g.getTableName(), g.getColumn().getName()),
                            o.getOperator(), null, o.getRightOperand(), null));
                }
            }
        }
        return out;
    }

    /**
     * For an INNER join ON x = y, y of this table: y IN (the values of x in the rows so far), written by
     * ConditionComparison from an InPredicatePushdown over those values (scan sends a long list in slices).
     * Null when the filter already names y.
     */
    private SqlNode keys(Iterable<Object[]> rows, QueryRow.RowLayout layout, TableReference ref, SqlNode on,
                         SqlNode filter) throws Exception {
        OperatorExpression o = on instanceof OperatorExpression ? (OperatorExpression) on : null;
        // Only a single equality between two columns qualifies.
        if (!(o != null && o.getOperator() == ComparisonOperator.EQUAL
                && o.getLeftOperand() instanceof ColumnExpression && o.getRightOperand() instanceof ColumnExpression)) {
            return null;
        }
        ColumnExpression a = (ColumnExpression) o.getLeftOperand(), b = (ColumnExpression) o.getRightOperand();
        String name = ref.getReferenceName();
        ColumnExpression y = name.equalsIgnoreCase(b.getTableName()) ? b : a, x = y == b ? a : b;
        // x must belong to another, named table. The check on the filter goes by column name
        // alone, whatever the table.
        if (!name.equalsIgnoreCase(y.getTableName()) || x.getTableName() == null
                || name.equalsIgnoreCase(x.getTableName())
                || filter != null && filter.all().stream().anyMatch(n -> n instanceof ColumnExpression
                        && ((ColumnExpression) n).getName().equalsIgnoreCase(y.getName()))) {
            return null;
        }
        Set<Object> values = new LinkedHashSet<>();
        // The left side's distinct values, in row order.
        for (Object[] r : rows) {
            values.add(x.evaluate(this, new QueryRow(layout, r)));
        }
        ColumnReference key = new ColumnReference(ref.getName(), y.getName());
        // No slicing here; scan slices the list if it is long.
        InListSlices in = new InListSlices(key, new ArrayList<>(values), -1);
        InPredicatePushdown pushdown = new InPredicatePushdown(in, key.getName(), in, false, in, context(new Session()),
                null);
        ConditionSql sql = new ConditionComparison(new PlanBuilder((SourceTable) () -> key),
                new ColumnInfo(key.getName(), "string", 0, false, true, 2, null),
                new ConditionOperand(x), new TableRef(ref), false, false).apply(key, pushdown, false, false);
        return sql == null ? null
                : ((SelectStatement) QueryParser.parse("SELECT * FROM t WHERE " + sql.sql())).getCriteria();
    }

    private static SqlNode and(SqlNode a, SqlNode b) {
        return a == null ? b : b == null ? a : new LogicalExpression("AND", a, b);
    }

    /** The AND parts of a condition. */
    static List<SqlNode> conjuncts(SqlNode n) {
        // Nested ANDs flatten left to right; an OR stays one part; null gives an empty list.
        List<SqlNode> out = new ArrayList<>();
        if (n instanceof LogicalExpression && "AND".equals(((LogicalExpression) n).getOperator())) {
            LogicalExpression c = (LogicalExpression) n;
            out.addAll(conjuncts(c.getOperand()));
            out.addAll(conjuncts(c.getRight()));
        } else if (n != null) {
            out.add(n);
        }
        return out;
    }

    /** The AND parts of WHERE that name columns of this table only (all of WHERE for a single table). */
    private static SqlNode pushable(SqlNode where, TableReference ref, boolean single) {
        // With a single table, unqualified columns refer to that table, so all of WHERE is passed.
        if (single) {
            return where;
        }
        SqlNode out = null;
        for (SqlNode p : conjuncts(where)) {
            // A part is passed only if every column is qualified with this table's name and it has
            // no subquery; unqualified columns are checked only after the join.
            boolean own = p.all().stream().allMatch(n -> !(n instanceof ColumnExpression)
                    || ((ColumnExpression) n).getTableName() != null
                    && ((ColumnExpression) n).getTableName().equalsIgnoreCase(ref.getReferenceName()))
                    && p.all().stream().noneMatch(n -> n instanceof SubqueryExpression);
            out = !own ? out : out == null ? p : new LogicalExpression("AND", out, p);
        }
        return out;
    }

    private List<Object[]> join(Iterable<Object[]> left, List<Object[]> right, int width, QueryRow.RowLayout layout,
                                String type, SqlNode on) throws Exception {
        List<Object[]> out = new ArrayList<>();
        int rw = layout.size() - width;
        // Nested loop, so ON is evaluated once per left and right pair.
        boolean[] matched = new boolean[right.size()];
        for (Object[] l : left) {
            boolean any = false;
            for (int i = 0; i < right.size(); i++) {
                // Left columns first, then this table's; unmatched sides stay null.
                Object[] r = Arrays.copyOf(l, width + rw);
                System.arraycopy(right.get(i), 0, r, width, rw);
                if (on == null
                        || OperatorExpression.truth(on.evaluate(this, new QueryRow(layout, r))) == Boolean.TRUE) {
                    out.add(r);
                    any = matched[i] = true;
                }
            }
            if (!any && (type.equals("LEFT") || type.equals("FULL"))) {
                out.add(Arrays.copyOf(l, width + rw));
            }
        }
        for (int i = 0; i < right.size(); i++) {
            // Unmatched right rows come after all left rows, with null left columns.
            if (!matched[i] && (type.equals("RIGHT") || type.equals("FULL"))) {
                Object[] r = new Object[width + rw];
                System.arraycopy(right.get(i), 0, r, width, rw);
                out.add(r);
            }
        }
        return out;
    }

    /** One row per group (its first row), with the values of the aggregates; HAVING keeps some of them. */
    private List<QueryRow> group(SelectStatement s, QueryRow.RowLayout layout, List<QueryRow> rows,
                                 List<SqlCall> aggregates) throws Exception {
        // Groups are keyed by the list of GROUP BY values, so nulls form one group; a group's
        // first row represents it, and groups keep their order of appearance.
        Map<List<Object>, QueryRow> groups = new LinkedHashMap<>();
        List<FunctionBaseAggregate> functions = new ArrayList<>();
        // MEDIAN: each group's values go to a StoredSlot of ProcessingNode,
        // kept as QueryContext decides (disk or memory)
        Map<List<Object>, StoredSlot[]> medians = new HashMap<>();
        ProcessingNode grouping = new ProcessingNode(null, new GroupField("MEDIAN", "double", null, 0.5, null),
                context(new Session()), false);
        // MIN: LimitOperator keeps the smallest value of each group
        Map<List<Object>, AggregateValue[]> mins = new HashMap<>();
        LimitOperator min = new LimitOperator(null, null, context(new Session()));
        for (SqlCall c : aggregates) {
            // MEDIAN and MIN have no function here; their values are collected separately.
            functions.add(c.getName().equalsIgnoreCase("MEDIAN") || c.getName().equalsIgnoreCase("MIN") ? null
                    : (FunctionBaseAggregate) SqlFunctions.get(c.getName(), c.isDistinct()));
        }
        for (QueryRow q : rows) {
            List<Object> key = new ArrayList<>();
            for (SqlNode g : s.getGroupBy()) {
                key.add(g.evaluate(this, q));
            }
            groups.putIfAbsent(key, q);
            for (int i = 0; i < aggregates.size(); i++) {
                NodeList<SqlExpression> args = aggregates.get(i).getArguments();
                Object[] values = new Object[args.size()];
                for (int k = 0; k < values.length; k++) {
                    values[k] = ((SqlNode) args.get(k)).evaluate(this, q);
                }
                if (functions.get(i) != null) {
                    functions.get(i).accumulate(this, key, values);
                } else if (values[0] != null && aggregates.get(i).getName().equalsIgnoreCase("MIN")) {
                    AggregateValue[] slots = mins.computeIfAbsent(key, k -> new AggregateValue[aggregates.size()]);
                    min.accumulate(slots[i] == null ? slots[i] = new AggregateValue() : slots[i],
                            new ScalarValue(values[0], 0, null));
                } else if (values[0] != null) {
                    median(medians, grouping, key, aggregates.size(), i).add(values[0]);
                }
            }
        }
        if (groups.isEmpty() && s.getGroupBy().isEmpty()) {
            // With no rows and no GROUP BY, one all-null row still gives a result: COUNT over zero
            // rows returns one row.
            groups.put(new ArrayList<>(), new QueryRow(layout, new Object[layout.size()]));
        }
        SqlNode having = s.getHaving();
        List<QueryRow> out = new ArrayList<>();
        for (Map.Entry<List<Object>, QueryRow> g : groups.entrySet()) {
            QueryRow q = new QueryRow(layout, g.getValue().values);
            q.aggregates = new IdentityHashMap<>();
            for (int i = 0; i < aggregates.size(); i++) {
                List<SqlValue> m = new ArrayList<>();
                for (Object[] r : medians.containsKey(g.getKey()) && medians.get(g.getKey())[i] != null
                        ? medians.get(g.getKey())[i].getRows() : new RowBuffer()) {
                    m.add(new LiteralValue(r[0]));
                }
                AggregateValue least = mins.containsKey(g.getKey()) ? mins.get(g.getKey())[i] : null;
                q.aggregates.put(aggregates.get(i), functions.get(i) != null ? functions.get(i).result(g.getKey())
                        : least != null ? least.getValue() : m.isEmpty() ? null : new MedianCalculator(this)
                        .percentile(m, m.get(0).getValue() instanceof java.math.BigDecimal ? 3 : 8).getValue());
            }
            // HAVING keeps a group only when TRUE.
            if (having == null || OperatorExpression.truth(having.evaluate(this, q)) == Boolean.TRUE) {
                out.add(q);
            }
        }
        return out;
    }

    private static StoredSlot median(Map<List<Object>, StoredSlot[]> slots, ProcessingNode node, List<Object> key,
                                     int n, int i) throws Exception {
        StoredSlot[] row = slots.computeIfAbsent(key, k -> new StoredSlot[n]);
        // Each group's slot for an aggregate is made on first use.
        return row[i] != null ? row[i] : (row[i] = (StoredSlot) node.slot(name -> null, 0, true));
    }

    /** The Marketo operation files' calls under this name (MarketoQueries does the work): lists a column. */
    public static void applyConfig(FieldInfo column, Config session) {
        MarketoQueries.addColumn(column, session);
    }

    /** Runs SQL text on a Marketo connection; its output rows. */
    public static Row[] query(String sql, ExportContext connection) throws HttpException {
        // A connection that is not a MarketoContext fails the cast.
        return MarketoQueries.query(sql, (MarketoContext) connection);
    }

    /** Runs an internal query request on a Marketo connection. */
    public static PropertyBag[] run(QueryHandle query, ConnectorContext connection) throws HttpException {
        return MarketoQueries.run(query, (MarketoContext) connection);
    }
}
