package FenvoZa;

/** OperatorExpression under a short name: operand IS / IS NOT literal. */
public class rrb extends OperatorExpression {
    public rrb(asb operand, wmb operator, TokenLiteral literal) {
        super((SqlNode) operand, operator.operator, literal);
    }
}
