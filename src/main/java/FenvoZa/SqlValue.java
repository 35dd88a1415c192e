package FenvoZa;

/** The value of an expression node. */
public interface SqlValue {
    Object getValue();

    /** Orders two values: NULL first, then as the engine compares values (numbers by value, dates by time). */
    default int compare(SqlValue other, EvalContext context) {
        Object a = getValue(), b = other.getValue();
        return a == null ? (b == null ? 0 : -1) : b == null ? 1 : OperatorExpression.compare(a, b);
    }
}
