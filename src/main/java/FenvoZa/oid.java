package FenvoZa;

/**
 * A date range named in a filter (TODAY, LAST_N_MONTHS:n): a() is the name, b() the lower bound (included) and c() the
 * upper bound (excluded), as date-time literals. The query rewriter turns "col = RANGE" into "col >= b AND col < c".
 */
public abstract class oid {
    protected final dfc a;
    /** The n of the range, where it takes one. */
    protected int b;

    public oid(dfc context) {
        this.a = context;
    }

    public abstract String a();

    public abstract TokenLiteral b();

    public abstract TokenLiteral c();
}
