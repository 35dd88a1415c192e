package FenvoZa;

/** The base of the filters of system queries; its markers tell that WHERE or GROUP BY was taken only in part. */
public abstract class QueryFilter {
    /**
     * Markers compared only by reference; they carry no value.
     */
    public static final Object PARTIAL_WHERE = new Object();
    public static final Object PARTIAL_GROUP_BY = new Object();

    /**
     * Whatever the engine still has to apply. Empty means the filter took the whole query.
     */
    protected final java.util.List<Object> residual = new java.util.ArrayList<Object>();
    protected ConnectionContext connection;
    private final FilterContext context = new FilterContext();

    public void setConnection(ConnectionContext connection) {
        this.connection = connection;
    }

    /** Splits a SELECT's WHERE at AND and keeps what filterExpression takes: the kept column = value conditions. */
    public java.util.Map<String, Object> analyze(SelectStatement s) throws Exception {
        // Each select item the hooks refuse is left to the engine; by default that is all of them.
        for (SqlNode c : s.getSelectList()) {
            if (c instanceof FunctionReference ? !filterFunction((FunctionReference) c, context)
                    : !filterColumn(c, context)) {
                residual.add(c);
            }
        }
        if (s.getWhere() != null) {
            filter(s.getWhere());
        }
        // A missing HAVING counts as taken; any HAVING is left over by default.
        if (!filterCriteria((Criteria) s.getHaving(), context)) {
            residual.add(s.getHaving());
        }
        adjustResult(s);
        return context.values;
    }

    private boolean filter(SqlNode n) throws Exception {
        // Operator nodes that are not Comparisons are rebuilt as one, with the same operands and
        // operator.
        if (n instanceof OperatorExpression && !(n instanceof Comparison)) {
            OperatorExpression o = (OperatorExpression) n;
            n = new Comparison(o.getLeftOperand(), o.getOperator(), null, o.getRightOperand(), null);
        }
        boolean kept = filterExpression(n, context);
        // Only kept operator conditions go to context.keep.
        if (kept && n instanceof OperatorExpression) {
            context.keep((OperatorExpression) n);
        }
        return kept;
    }

    /** AND: both sides; anything else is left to the engine. */
    protected boolean filterExpression(Expression e, FilterContext info) {
        if (e instanceof LogicalExpression && "AND".equals(((LogicalExpression) e).getOperator())) {
            try {
                // Both sides are filtered even when the left fails, so every residual part gets
                // recorded.
                boolean left = filter(((LogicalExpression) e).getLeft()),
                        right = filter(((LogicalExpression) e).getRight());
                return left && right;
            } catch (Exception x) {
                // filter throws checked exceptions, which this signature cannot declare, so they
                // are wrapped.
                throw new IllegalStateException(x);
            }
        }
        // By default every leaf of an AND is left to the engine.
        addResidual(e);
        return false;
    }

    protected boolean filterOperand(Expression operand, FilterContext info) {
        return true;
    }

    protected boolean filterCriteria(Criteria criteria, FilterContext info) {
        return criteria == null;
    }

    protected boolean filterFunction(FunctionReference function, FilterContext info) {
        return false;
    }

    protected boolean filterColumn(SelectColumn column, FilterContext info) {
        return false;
    }

    /** Complete when nothing is left to the engine, Partial when conditions were kept, else None. */
    protected FilterNode adjustResult(SelectStatement s) {
        // With nothing residual the status is Complete; residual plus kept values gives Partial;
        // residual only gives None.
        FilterResult r = new FilterResult(residual.isEmpty() ? FilterStatus.Complete
                : context.values.isEmpty() ? FilterStatus.None : FilterStatus.Partial);
        r.setCriteria(s.getWhere());
        r.setColumns(s.getSelectList());
        r.setOrder(s.getOrderBy());
        return r;
    }

    protected void addResidual(Object o) {
        residual.add(o);
    }

    protected void addResidualCriteria(Criteria c, QueryClause clause) {
        residual.add(c);
    }

    /** Runs a system query (SystemQueryExecutor) on the connection; its ResultData is the "ResultData" attribute. */
    public QueryResult executeStatement(QueryStatement statement) throws Exception {
        SchemaCatalog c = new SchemaCatalog((MarketoContext) connection);
        // A new executor over the connection's catalog, with schema SYS and no custom tables.
        SystemQueryExecutor x = new SystemQueryExecutor(connection, new UserCatalog(), c,
                new java.util.Hashtable<String, CustomTableQuery>(), "SYS", null);
        x.setExecutor(c);
        QueryResult r = new QueryResult(null);
        // The rows are fetched here; the result carries them only under this attribute.
        r.getAttributes().put("ResultData", x.fetchResults(statement, null, 0));
        return r;
    }

    public QueryResult executeDirect(ParsedQuery query) throws Exception {
        return executeStatement(new BoundStatement(connection, query));
    }
}
