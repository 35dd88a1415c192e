package FenvoZa;

/** A rewrite of a whole statement: rewrite gives the new statement, or null to keep it. */
public abstract class QueryRewriter {
    protected final RewriteContext host;

    protected QueryRewriter(RewriteContext host) {
        this.host = host;
    }

    /** Whether the rewritten statement may be kept for later runs of the same text. */
    public boolean isCacheable() {
        return true;
    }

    protected abstract QueryStatement rewrite(RewriteContext context, RewritePlan plan) throws Exception;

    /** The statement rewritten (or itself), the plan taking what the rewrite asks of the scans. */
    public QueryStatement apply(RewritePlan plan) throws Exception {
        QueryStatement s = rewrite(host, plan);
        return s != null ? s : (QueryStatement) host.getStatement();
    }

    protected String createAlias(String name) {
        return name;
    }

    /** SELECT * FROM (inner) alias LIMIT fetch. */
    protected SelectStatement wrapSelect(SelectStatement inner, String alias, Expression fetch) {
        SelectStatement s = new SelectStatement();
        s.setTable(new TableReference(null, null, null, inner, alias));
        s.getColumns().add(new ColumnExpression("*"));
        s.setLimit(fetch);
        return s;
    }
}
