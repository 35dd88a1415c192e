package FenvoZa;

/** SqlExpression under a short name. */
public interface asb extends SqlExpression {
}
