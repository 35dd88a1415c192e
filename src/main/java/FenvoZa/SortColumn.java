package FenvoZa;

/** An ORDER BY key as RowGrouper uses it: its place (primary or secondary key) and its value in a row. */
public interface SortColumn {
    boolean isPrimarySort();

    boolean isSecondarySort();

    void bind(EvalContext context) throws Exception;

    /** The key of the row, a GroupKey. */
    Object evaluate(Row row) throws Exception;

    /** The condition this one is part of (null at the top). */
    default SortColumn getParent() {
        return null;
    }
}
