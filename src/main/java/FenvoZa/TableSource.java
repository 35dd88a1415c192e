package FenvoZa;

import java.util.List;

/** Where the engine takes the rows of a table from (the Marketo API, a test table). */
public interface TableSource extends DataSource {
    /**
     * The columns and rows of a table. filter is the part of WHERE that names only this table (null: none); the source
     * may use it to narrow the rows, the engine applies it again. order and limit (-1: none) may be used only together
     * with the whole filter: a source that takes the limit returns the first rows in that order among those passing
     * filter; a source that cannot may ignore all three.
     */
    RowTable scan(TableReference table, SqlNode filter, List<OrderItem> order, int limit) throws Exception;

    /** Whether the source can stop after the first n rows of an unfiltered, unordered scan: every source can. */
    default boolean supportsCount() {
        return true;
    }
}
