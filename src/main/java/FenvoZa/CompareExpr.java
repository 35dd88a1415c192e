package FenvoZa;

/** A comparison of two sides. */
public interface CompareExpr extends BinaryExpr {
}
