package FenvoZa;

/** A condition built in code (an engine condition node). */
public interface Condition extends SqlExpression {
    /** The condition's expression node (for a select item, the node itself). */
    Object getExpression();
}
