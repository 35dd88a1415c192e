package FenvoZa;

/** An ORDER BY item built in code: a column, its direction and whether NULLs sort last. */
public class OrderByItem extends OrderItem {
    public OrderByItem(ColumnExpression column, SortOrder order, boolean nullsFirst, boolean nullsLast) {
        // Any order but Desc sorts ascending. nullsLast alone sets the placement; either flag
        // marks it as given.
        super(column, order == SortOrder.Desc ? SortDirection.Desc : SortDirection.Asc, nullsLast,
                nullsFirst || nullsLast);
    }
}
