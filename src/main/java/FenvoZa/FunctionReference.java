package FenvoZa;

/** A function call of a select list, as the pushdown filters see it. */
public interface FunctionReference {
}
