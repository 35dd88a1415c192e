package FenvoZa;

/** The filter a table is read with: the part of WHERE that names the table (null: none). */
public class FilterSet {
    final SqlNode filter;

    public FilterSet(SqlNode filter) {
        this.filter = filter;
    }
}
