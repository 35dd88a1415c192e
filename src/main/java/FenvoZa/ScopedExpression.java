package FenvoZa;

/** An expression of an outer query scope. */
public interface ScopedExpression extends SqlExpression {
}
