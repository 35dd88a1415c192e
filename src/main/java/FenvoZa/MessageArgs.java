package FenvoZa;

/** A type a query's context passes on (no members are called). */
public interface MessageArgs {
}
