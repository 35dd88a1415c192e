package FenvoZa;

/** A pair of expressions (a range's two ends). */
public interface PairExpr extends Expression {
    Expression getFirst();
    Expression getSecond();
}
