package FenvoZa;

/** OperatorExpression under a short name: operand IS / IS NOT literal. */
public class rrb extends OperatorExpression {
    public rrb(asb operand, wmb operator, lub literal) {
        super((SqlNode) operand, operator.operator, literal);
    }
}
