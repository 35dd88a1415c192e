package FenvoZa;

/** How values are compared in a query: l() is true when text compares ignoring case. */
public interface qce {
    boolean l();
}
