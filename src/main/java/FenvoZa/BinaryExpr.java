package FenvoZa;

/** An expression of two sides. */
public interface BinaryExpr extends Expression {
    Expression getLeft();
    Expression getRight();
}
