package FenvoZa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A provider of a table's rows and of the relations it needs (RelationMetadataFilter extends it). openQuery adds the
 * required relations to the filter: a WHERE fragment when the query has no condition on its column, and, when no
 * condition of the query on the relation's column (on any column, for a table whose API takes one filter of any field)
 * is one the API takes, the values of the related table's column (read first, with that table's own relations) as an
 * IN list, or, for a column the API takes by "=" only, a read for each related row (and each value of an IN list).
 * The rows come from the wrapped reader through the engine (IN lists in slices); skipRow may drop some of them.
 */
public class DataProvider {
    /**
     * Off by default, so skipRow is consulted only when a subclass sets this.
     */
    protected boolean filterRows;

    protected final ProviderContext delegate;

    /**
     * One Source under two names; the constructor assigns the same object to both.
     */
    protected final Source connection, settings;

    /**
     * The filter of the query being opened. openQuery replaces it and hasCondition reads it, so it
     * reflects the last openQuery.
     */
    private SqlNode filter;

    /**
     * Keys compare case-insensitively, so "Lead" and "lead" share one count.
     */
    private final Map<String, Integer> relationCounts = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

    public DataProvider(ConnectionConfig config, ProviderContext wrapper) throws HttpException {
        delegate = wrapper;
        // The cast requires the config to be a MarketoContext.
        connection = settings = new Source((MarketoContext) config);
        // The Source reads rows through this provider's delegate, so it needs its provider back.
        connection.provider = this;
    }

    public RowCursor openQuery(TableRef table, FilterSet filters, int limit) throws Exception {
        MarketoContext c = connection.connection;
        ObjectDescriptor def = descriptor(c, table.getName());
        TableMetadata metadata = new TableMetadata(SelectOperation.loadColumns(c, def.getName()));
        // Start from the caller's filter; the relations below only add to it with AND.
        filter = filters.filter;
        String alias = table.getReferenceName();
        // With anyField, taken() checks every column rather than only the relation's own.
        boolean trimmed = false, anyField = FieldMetadata.hasTypeValuesFilterInterface(def);
        // null means one read with the filter alone. An empty list means no related row gave a
        // condition.
        List<SqlNode> each = null; // the conditions of the reads, one a related row, when there are several
        for (Relation r : getRequiredRelations(query(table, metadata, filter), ConnectionWrapper.CATALOG,
                ConnectionWrapper.SCHEMA, table.getName(), alias)) {
            // a relation applies to the columns that are there
            if (r.table == null && has(metadata, r.columns[0]) && !hasCondition(alias, r.columns[0])) {
                // The fragment is parsed inside a whole SELECT with this table's alias, so it can
                // name the alias's columns.
                filter = and(filter, ((SelectStatement) QueryParser.parse("SELECT * FROM [" + table.getName() + "] AS ["
                        + alias + "] " + r.where)).getCriteria());
            } else if (r.table != null && has(metadata, r.columns[0])
                    && has(SelectOperation.loadColumns(c, r.table), r.targets[0])
                    && !taken(filters.filter, metadata, alias, anyField ? null : r.columns)) {
                // the related table lists the values of the columns
                SqlNode where = null;
                // The query's conditions on the relation's condition columns go to the related
                // read, renamed by mapped. For example, with Status mapped to State, "[Status] =
                // 'x'" becomes "[State] = 'x'".
                for (SqlNode p : QueryRunner.conjuncts(filters.filter)) {
                    for (String col : r.conditions) {
                        if (hasCondition(p, alias, col)) {
                            where = and(where, p.transform(n -> n instanceof ColumnExpression
                                    && ((ColumnExpression) n).getName().equalsIgnoreCase(col)
                                    ? new ColumnExpression(r.mapped.getOrDefault(col, col)) : n));
                        }
                    }
                }
                if (where == null && FieldMetadata.hasTypeValuesFilterInterface(descriptor(c, r.table))) {
                    continue; // a table whose API takes one filter of any field is not listed without one
                }
                SelectStatement list = new SelectStatement(new TableReference(r.table, null));
                List<ColumnExpression> items = new ArrayList<ColumnExpression>();
                for (String t : r.targets) items.add(new ColumnExpression(t));
                list.setColumns(items);
                list.setCriteria(where);
                List<Object[]> values = new ArrayList<Object[]>();
                // A relation back to the same table is read plainly; any other related table is
                // read with its own relations.
                for (Object[] v : connection.select(list, !r.table.equalsIgnoreCase(table.getName()))) values.add(v);
                // Trimming is used only with no filter, a limit, and a single sort key that is the
                // relation's single column.
                if (filters.filter == null && limit >= 0 && filters.order != null && filters.order.size() == 1
                        && r.columns.length == 1 && filters.order.get(0).getExpression() instanceof ColumnExpression
                        && ((ColumnExpression) filters.order.get(0).getExpression()).getName()
                                .equalsIgnoreCase(r.columns[0])) {
                    // ordered by the related column with a limit: only the first values are read
                    // (all when some are gone)
                    java.util.Comparator<Object> by = (java.util.Comparator) java.util.Comparator.naturalOrder();
                    // For example, values 5, 3, 3, null, 9, ascending, with limit 2, give 3 and 5.
                    values = values.stream().map(v -> v[0]).filter(java.util.Objects::nonNull).distinct()
                            .sorted(filters.order.get(0).isDescending() ? by.reversed() : by).limit(limit)
                            .map(v -> new Object[]{v}).toList();
                    // If these few values yield too few rows, the query is run again below.
                    trimmed = true;
                }
                boolean single = false; // a column the API takes by "=" only: a read for each related row
                for (String col : r.columns) single |= oneValue(metadata, col);
                if (single) {
                    List<SqlNode> rowsOf = new ArrayList<SqlNode>();
                    for (Object[] v : values) {
                        // If any column of the related row is null, the row gives no condition.
                        // For example, columns {A, B} and row (1, 'x') give "[A] = 1 AND [B] =
                        // 'x'".
                        String one = "";
                        for (int k = 0; k < r.columns.length && one != null; k++) {
                            one = v[k] == null ? null
                                    : one + (k > 0 ? " AND [" : "[") + r.columns[k] + "] = " + literal(v[k]);
                        }
                        if (one != null) rowsOf.add(QueryParser.parse("SELECT * FROM t WHERE " + one).getCriteria());
                    }
                    // Multiplied into the per-read conditions; no IN list is added for this
                    // relation.
                    each = cross(each, rowsOf);
                    continue;
                }
                // Each column gets its own IN list of its distinct non-null values.
                for (int k = 0; k < r.columns.length; k++) {
                    java.util.Set<String> in = new java.util.LinkedHashSet<String>();
                    for (Object[] v : values) {
                        if (v[k] != null) in.add(literal(v[k]));
                    }
                    // With no values, "1 = 0" makes the read return nothing rather than go
                    // unfiltered.
                    filter = and(filter, QueryParser.parse("SELECT * FROM t WHERE " + (in.isEmpty() ? "1 = 0"
                            : "[" + r.columns[k] + "] IN (" + String.join(", ", in) + ")")).getCriteria());
                }
            }
        }
        // The filter scanned here includes the conditions the relations added above.
        for (SqlNode p : QueryRunner.conjuncts(filter)) {
            // an IN list on a column the API takes by "=" only: a read for each value
            OperatorExpression o = p instanceof OperatorExpression ? (OperatorExpression) p : null;
            // Only an IN with a literal list on the left-hand column qualifies.
            if (o != null && o.getOperator() == ComparisonOperator.IN && o.getRightOperand() instanceof ListExpression
                    && o.getLeftOperand() instanceof ColumnExpression
                    && oneValue(metadata, ((ColumnExpression) o.getLeftOperand()).getName())) {
                List<SqlNode> ones = new ArrayList<SqlNode>();
                for (SqlExpression e : ((ListExpression) o.getRightOperand()).getItems()) {
                    // For example, [Id] IN (1, 2) gives [Id] = 1 and [Id] = 2, so two reads; the
                    // IN itself stays in the filter.
                    ones.add(new OperatorExpression(o.getLeftOperand(), ComparisonOperator.EQUAL, (SqlNode) e));
                }
                each = cross(each, ones);
            }
        }
        // No condition was produced, yet one read still runs with "1 = 0", so t gets the column
        // names and types.
        if (each != null && each.isEmpty()) {
            each.add(QueryParser.parse("SELECT * FROM t WHERE 1 = 0").getCriteria());
        }
        RowTable t = null;
        List<Object[]> rows = new ArrayList<Object[]>();
        // A null element means the read uses the filter alone.
        for (SqlNode one : each == null ? java.util.Collections.<SqlNode>singletonList(null) : each) {
            Query query = query(table, metadata, one == null ? filter : and(filter, one));
            prepareQuery(query, metadata);
            // t keeps only the last read; its column names and types describe every read.
            t = connection.select(query.getScope().getBody());
            String[] names = t.getColumnNames();
            for (Object[] v : t) {
                // Looks up a column by name case-insensitively, as a string; an absent column or
                // null value gives null.
                Row row = n -> {
                    for (int i = 0; i < names.length; i++) {
                        if (names[i].equalsIgnoreCase(n)) return v[i] == null ? null : v[i].toString();
                    }
                    return null;
                };
                if (!filterRows || !skipRow(row, metadata)) rows.add(v);
            }
        }
        // Values were trimmed but some gave no rows. Running again with the order dropped leaves
        // the trimming condition false, so this recursion runs at most once.
        if (trimmed && rows.size() < limit) {
            return openQuery(table, new FilterSet(filters.filter), limit);
        }
        return new RowTable(t.getColumnNames(), t.getColumnTypes(), rows);
    }

    /** Each of the conditions before (none: one) with each of the new ones. */
    private static List<SqlNode> cross(List<SqlNode> before, List<SqlNode> ones) {
        List<SqlNode> next = new ArrayList<SqlNode>();
        for (SqlNode b : before == null ? java.util.Collections.<SqlNode>singletonList(null) : before) {
            for (SqlNode one : ones) next.add(b == null ? one : and(b, one));
        }
        return next;
    }

    /** Whether the API takes the column by "=" but not by IN (one read a value). */
    private static boolean oneValue(TableMetadata metadata, String column) throws DriverException {
        String ops = has(metadata, column) ? FieldMetadata.getSupportedOperators(metadata.findColumn(column), false)
                : null;
        return QueryFilterBuilder.matchesOperator(ops, ComparisonOperator.EQUAL)
                && !QueryFilterBuilder.matchesOperator(ops, ComparisonOperator.IN);
    }

    private static String literal(Object v) {
        // Numbers go unquoted. Other values are quoted with ' doubled, so it's becomes 'it''s'.
        return v instanceof Number ? v.toString() : "'" + v.toString().replace("'", "''") + "'";
    }

    private static ObjectDescriptor descriptor(MarketoContext c, String table) throws HttpException {
        return ConfigReader.read(new OperationRequest(new OperationContext(c, new PropertyBag(), null), null), table,
                true);
    }

    /**
     * Whether a condition of the filter is one the API takes on one of the columns, or on any column (null: a table
     * whose API takes a filter of any field, filterType and filterValues).
     */
    private static boolean taken(SqlNode filter, TableMetadata metadata, String alias, String[] columns) {
        for (SqlNode p : QueryRunner.conjuncts(filter)) {
            for (int i = 0; i < metadata.columnCount(); i++) {
                String name = metadata.getColumn(i).getName();
                String ops = FieldMetadata.getSupportedOperators(metadata.getColumn(i), false);
                // columns null: every column of the table counts.
                boolean mine = columns == null || List.of(columns).stream().anyMatch(name::equalsIgnoreCase);
                if (mine && p instanceof OperatorExpression
                        && QueryFilterBuilder.matchesOperator(ops, ((OperatorExpression) p).getOperator())
                        && hasCondition(p, alias, name)) {
                    // The conjunct must be a comparison with an operator the column supports.
                    return true;
                }
            }
        }
        return false;
    }

    /** The query on the table: its columns and the filter. */
    private static Query query(TableRef table, TableMetadata metadata, SqlNode filter) {
        // The query selects every column of the metadata, not only those the caller asked for.
        SimpleSelect s = new SimpleSelect(new TableReference(null, null, table.getName(), null, table.getAlias()));
        List<ColumnExpression> items = new ArrayList<ColumnExpression>();
        for (int i = 0; i < metadata.columnCount(); i++) {
            items.add(new ColumnExpression(metadata.getColumn(i).getName()));
        }
        s.setColumns(items);
        s.setCriteria(filter);
        return new Query(s);
    }

    private static boolean has(ColumnCollection columns, String name) {
        try {
            // A lookup failure counts as the column being absent.
            return columns.findColumn(name) != null;
        } catch (DriverException e) {
            return false;
        }
    }

    private static SqlNode and(SqlNode a, SqlNode b) {
        // a null: b alone, so the first condition is not wrapped.
        return a == null ? b : new LogicalExpression("AND", a, b);
    }

    /** The procedure's parameters and result columns. */
    public ColumnInfo[] getProcedureColumns(String schema, String table, String procedure) throws Exception {
        return ProcedureCatalog.fill(new ParameterList(), procedure, false).toArray(new ColumnInfo[0]);
    }

    /**
     * Hook run before each read; does nothing here.
     */
    public void prepareQuery(Query query, TableMetadata metadata) throws HttpException {
    }

    /**
     * By default every row is kept.
     */
    protected boolean skipRow(Row row, TableMetadata metadata) {
        return false;
    }

    public ArrayList<Relation> getRequiredRelations(Query query, String catalog, String schema, String table,
            String alias) throws HttpException {
        // By default the table needs no relations.
        return new ArrayList<Relation>();
    }

    /** Whether the filter compares the column of the alias with one of the operators (any, when none is given). */
    protected boolean hasCondition(String alias, String column, Operator... ops) {
        // Reads the field filter, so the answer depends on the openQuery in progress.
        for (SqlNode p : QueryRunner.conjuncts(filter)) {
            if (hasCondition(p, alias, column, ops)) return true;
        }
        return false;
    }

    private static boolean hasCondition(SqlNode p, String alias, String column, Operator... ops) {
        OperatorExpression o = p instanceof OperatorExpression ? (OperatorExpression) p : null;
        ColumnExpression e = o != null && o.getLeftOperand() instanceof ColumnExpression
                ? (ColumnExpression) o.getLeftOperand() : null;
        // Only a column on the left side matches, so "5 = col" does not. A qualifier must be
        // absent or equal to the alias.
        return e != null && e.getName().equalsIgnoreCase(column)
                && (e.getTableName() == null || e.getTableName().equalsIgnoreCase(alias))
                && (ops.length == 0 || List.of(ops).contains(o.getOperator()));
    }

    /** How many relations the table needs (the last time they were asked for). */
    protected void recordRelationCount(String table, int count) {
        // A later call for the same table replaces the count.
        relationCounts.put(table, count);
    }

    /** The connection the provider reads on: its catalog and schema, tables, permissions and query executor. */
    public static class Source {
        final MarketoContext connection;

        private DataProvider provider;

        /** The reads of this query by table and filter: the projected query and the rows read once. */
        private final Map<String, RowTable> reads = new java.util.HashMap<String, RowTable>();

        Source(MarketoContext connection) {
            this.connection = connection;
        }

        public String getDefaultCatalog() {
            return ConnectionWrapper.CATALOG;
        }

        public String getDefaultSchema() {
            return ConnectionWrapper.SCHEMA;
        }

        public String getPermissions() {
            return connection.getProperty("ProviderPermissions");
        }

        public ObjectDescriptor[] getTables(String catalog, String schema, String table) throws Exception {
            List<ObjectDescriptor> out = new ArrayList<ObjectDescriptor>();
            for (PropertyBag r : MarketoOperations.exec(connection, "ListTables", null).getRows()) {
                out.add(TableCatalog.find(connection, r.get("TableName")));
            }
            return out.toArray(new ObjectDescriptor[0]);
        }

        /** Runs queries through the engine over the provider's wrapped reader. */
        public QueryExecutor getExecutor() {
            // The engine's statement must be a SelectStatement.
            return q -> QueryResult.ofRows(select((SelectStatement) q.getStatement()));
        }

        RowTable select(SelectStatement query) throws Exception {
            return select(query, false);
        }

        /** related: the rows of another table that a relation lists, read with that table's own relations. */
        RowTable select(SelectStatement query, boolean related) throws Exception {
            return new QueryRunner((ref, f, o, l) -> {
                // For example, "Lead WHERE [Id] = 1" and "Lead RELATED WHERE [Id] = 1" stay apart.
                // A null filter gives "Lead WHERE null".
                String key = ref.getName() + (related ? " RELATED WHERE " : " WHERE ") + f;
                RowTable t = reads.get(key);
                // A related read scans through a TableSource when the delegate is one. Otherwise
                // it opens a query with no limit (-1).
                if (t == null) reads.put(key, t = (RowTable) (related && provider.delegate instanceof TableSource
                        ? ((TableSource) provider.delegate).scan(new TableRef(ref.getName()), f, null, -1)
                        : provider.delegate.openQuery(new TableRef(ref.getName()), new FilterSet(f), -1)));
                return t;
            },
                    SelectOperation.settings(connection)).select(query);
        }
    }

    /** A relation to another table (its columns give the values of ours), or a WHERE fragment for a column. */
    public static class Relation {
        /**
         * columns[k] takes its values from targets[k]. conditions are our columns whose conditions
         * are copied to the related read.
         */
        final String[] columns, targets, conditions;

        /**
         * table null marks a WHERE-fragment relation.
         */
        final String table, where;

        /**
         * Keys compare case-insensitively.
         */
        final Map<String, String> mapped = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

        public Relation(String column, String table, String target) {
            this(new String[]{column}, table, new String[]{target}, new String[0]);
        }

        public Relation(String column, String table, String target, String[] conditions) {
            this(new String[]{column}, table, new String[]{target}, conditions);
        }

        public Relation(String[] columns, String table, String[] targets, String[] conditions) {
            this(columns, table, targets, conditions, null);
        }

        /** A WHERE fragment added when the query has no condition on the column. */
        public Relation(String column, String table, String target, String where) {
            // openQuery applies the fragment only when table is null; with a table, the relation
            // lists values instead.
            this(new String[]{column}, table, new String[]{target}, new String[0], where);
        }

        private Relation(String[] columns, String table, String[] targets, String[] conditions, String where) {
            this.columns = columns;
            this.table = table;
            this.targets = targets;
            this.conditions = conditions;
            this.where = where;
        }

        /** A condition column of ours and its name in the related table. */
        public void mapColumn(String column, String target) {
            // Mapping the same column again replaces the earlier name.
            mapped.put(column, target);
        }
    }
}
