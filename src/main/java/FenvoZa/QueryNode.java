package FenvoZa;

/** A query tree a NodeFilter visits: a parsed statement, or a FilteredNode view of one. */
public interface QueryNode {
}
