package FenvoZa;

import java.util.Collections;
import java.util.List;

/** An operator of a query plan: its tag, the sort key it follows, its column, and the cursor its rows come from. */
public abstract class QueryOperator {
    /** The batch read when no cursor was made yet (a Marketo REST page). */
    static final int BATCH = 300;
    protected final String tag;
    protected final SortColumn link;
    protected ColumnInfo column;

    QueryOperator(String tag, SortColumn link) {
        this.tag = tag;
        this.link = link;
    }

    public void setColumn(ColumnInfo column) {
        this.column = column;
    }

    /** The cursor of an operator not opened: no rows, in batches of this size. */
    protected StreamCursor createDefaultCursor(int batch) {
        return new StreamCursor(batch, Collections.emptyIterator());
    }

    protected abstract StreamCursor getCursor(int reserved, int desc);

    public int getCurrentBatch() {
        return BATCH;
    }

    public abstract void replaceChild(ExpressionNode oldChild, ExpressionNode newChild);

    public abstract List<ExpressionNode> getChildren();

    public abstract boolean isResolved();

    public abstract void open(QueryContext context) throws Exception;

    protected abstract RowSet fetch(Row key) throws Exception;

    public abstract RowSet fetchBackward(Row key) throws Exception;
}
