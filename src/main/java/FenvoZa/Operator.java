package FenvoZa;

/** The comparisons the planners test filters for (ComparisonOperator). */
public interface Operator {
    ComparisonOperator EQUAL = ComparisonOperator.EQUAL;
    ComparisonOperator IN = ComparisonOperator.IN;
}
