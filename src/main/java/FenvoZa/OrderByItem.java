package FenvoZa;

/** An ORDER BY item built in code: a column and its direction. */
public class OrderByItem extends OrderItem {
    public OrderByItem(ColumnExpression column, SortOrder order, boolean nullsFirst, boolean nullsLast) {
        super(column, order == SortOrder.Desc);
    }
}
