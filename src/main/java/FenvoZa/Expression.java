package FenvoZa;

/** An expression evaluated on a row. */
public interface Expression {
    Object evaluate(EvaluationContext context, RowCursor row) throws Exception;

    TypeInfo resolveType(EvaluationContext context) throws Exception;
}
