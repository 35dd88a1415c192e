package FenvoZa;

/** An expression with a name (a function call, a column) and maybe an alias. */
public interface NamedExpression extends SqlExpression {
    String getName();

    boolean hasAlias();

    /** The schema a function name is qualified with: the grammar has none, so null. */
    default String getQualifier() {
        return null;
    }
}
