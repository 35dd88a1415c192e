package FenvoZa;

/** The filter a table is read with: the part of WHERE that names the table (null: none). */
public class FilterSet {
    final SqlNode filter;

    /** The order the rows are asked in, with the limit (null: none). */
    java.util.List<OrderItem> order;

    public FilterSet(SqlNode filter) {
        this.filter = filter;
    }
}
