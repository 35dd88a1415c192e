package FenvoZa;

/** The value of an expression node. */
public interface SqlValue {
}
