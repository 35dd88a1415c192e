package FenvoZa;

/** A condition on a key column whose values come from another query (column IN / IS [NOT] DISTINCT FROM). */
public interface KeyPredicate extends SortColumn {
    ComparisonOperator getOperator();
    Object getKey();
}
