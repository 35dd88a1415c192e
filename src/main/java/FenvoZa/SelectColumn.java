package FenvoZa;

/** An item of a select list: its expression. */
public interface SelectColumn {
    Object getExpression();
}
