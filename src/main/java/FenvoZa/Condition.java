package FenvoZa;

/** A condition built in code (an engine condition node). */
public interface Condition extends SqlExpression {
}
