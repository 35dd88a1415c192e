package FenvoZa;

/** A list of expressions. */
public interface ListExpr extends Expression {
    Iterable<? extends Expression> getItems();
}
