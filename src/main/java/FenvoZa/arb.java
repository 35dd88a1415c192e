package FenvoZa;

/** NodeList under a short name. */
public class arb extends NodeList<SqlExpression> {
}
