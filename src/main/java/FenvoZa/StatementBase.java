package FenvoZa;

/** A statement with a WHERE criteria (SqlStatement). */
public interface StatementBase {
    SqlExpression getWhere();
}
