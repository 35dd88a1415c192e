package FenvoZa;

/** A comparison of a column (ignorable when it does not restrict the key). */
public interface ComparisonExpr {
    boolean isIgnorable();
    ColumnExpression getColumn();
}
