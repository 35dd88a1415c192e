package FenvoZa;

/** A value of a condition built in code: a column, a literal or a list (engine nodes). */
public interface ValueExpression extends SqlExpression {
}
