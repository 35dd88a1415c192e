package FenvoZa;

import java.util.List;

/** A subquery used as a value: in IN (SELECT ...), EXISTS (SELECT ...) or as a scalar. Run once per query. */
public class SubqueryExpression extends SqlNode {
    private final SelectStatement query;

    public SubqueryExpression(SelectStatement query) {
        this.query = query;
    }

    public SelectStatement getQuery() {
        return query;
    }

    /** The first column of the subquery's rows. */
    List<Object> values(EvaluationContext context) throws Exception {
        return ((QueryRunner) context).subquery(query);
    }

    @Override
    public Object evaluate(EvaluationContext context, RowCursor row) throws Exception {
        List<Object> v = values(context);
        return v.isEmpty() ? null : v.get(0);
    }

    @Override
    public String toString() {
        return "(" + query + ")";
    }
}
