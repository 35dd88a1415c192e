/*
 * Pairs a query node with a second view of it and two flags. Equality and hashing use all four
 * parts, so instances with equal nodes and flags are equal and hash alike, which lets them serve
 * as map keys.
 */
package FenvoZa;

import java.util.Objects;

/** A NodeFilter's view of a query, with whether a table matched and whether no table was seen at all. */
final class FilteredNode implements QueryNode {
    private final QueryNode source;
    private final QueryNode view;
    private final boolean matched;
    private final boolean unfiltered;

    FilteredNode(QueryNode source, QueryNode view, boolean matched, boolean unfiltered) {
        this.source = source;
        this.view = view;
        this.matched = matched;
        this.unfiltered = unfiltered;
    }

    QueryNode source() {
        return source;
    }

    QueryNode view() {
        return view;
    }

    boolean matched() {
        return matched;
    }

    boolean unfiltered() {
        return unfiltered;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FilteredNode)) {
            return false;
        }
        FilteredNode n = (FilteredNode) o;
        // Objects.equals lets either node be null; both flags must match as well.
        return Objects.equals(source, n.source) && Objects.equals(view, n.view) && matched == n.matched
                && unfiltered == n.unfiltered;
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, view, matched, unfiltered);
    }
}
