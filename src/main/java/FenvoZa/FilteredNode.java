package FenvoZa;

/** A NodeFilter's view of a query, with whether a table matched and whether no table was seen at all. */
record FilteredNode(QueryNode source, QueryNode view, boolean matched, boolean unfiltered) implements QueryNode {
}
