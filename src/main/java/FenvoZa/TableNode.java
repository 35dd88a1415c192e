package FenvoZa;

/** A table node of a parsed statement's FROM (a TableReference). */
public interface TableNode {
    String getName();
}
