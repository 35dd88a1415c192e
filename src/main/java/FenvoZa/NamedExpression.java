package FenvoZa;

/** An expression with a name (a function call, a column) and maybe an alias. */
public interface NamedExpression extends SqlExpression {
    String getName();

    boolean hasAlias();
}
