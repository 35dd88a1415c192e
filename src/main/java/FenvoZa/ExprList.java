package FenvoZa;

/** A list of expressions of a query built by a rewriter (select items, arguments, ORDER BY items). */
public class ExprList<T> extends ArgumentList<T> {
}
