package FenvoZa;

/** An item of a select list. */
public interface ClauseItem {
    Expression getExpression();
}
