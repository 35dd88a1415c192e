package FenvoZa;

/** A column of a compiled SELECT computed by a function call. */
public interface FunctionColumn extends QueryColumn {
}
