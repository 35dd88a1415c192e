package FenvoZa;

/** A column of a compiled SELECT. */
public interface QueryColumn {
    Object getExpression();
}
