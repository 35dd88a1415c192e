package FenvoZa;

import java.util.Set;

/** The statement being rewritten, with the features its source supports and the source of its tables. */
public class RewriteContext {
    private final SqlStatement statement;
    private final DataSource source;
    private final Set<QueryFeature> features;

    public RewriteContext(SqlStatement statement, DataSource source, Set<QueryFeature> features) {
        this.statement = statement;
        this.source = source;
        this.features = features;
    }

    public SqlStatement getStatement() {
        return statement;
    }

    /** The feature when the source supports it, else null. */
    public Object getFeature(QueryFeature feature) {
        return features.contains(feature) ? feature : null;
    }

    /** The source of a table: the DataSource, or the subquery for a derived table. */
    public Object resolve(TableReference table) {
        return table == null ? null : table.isSubquery() ? table.getSubquery() : source;
    }
}
