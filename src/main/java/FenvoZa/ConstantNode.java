package FenvoZa;

/** A constant node of an expression (LiteralExpression): nothing under it to visit. */
public interface ConstantNode {
}
