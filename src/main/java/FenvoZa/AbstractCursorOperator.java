/*
 * Query operator that reads rows through a cursor that subclasses create. open keeps the context
 * and asks createCursor for a cursor, and fetch and fetchBackward pass that cursor with the key to
 * the subclass's openRows or openRowsBackward. getCursor can instead build a default cursor on
 * first use or wrap the one it holds, and the child list is created on demand.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCursorOperator extends QueryOperator {
    private StreamCursor cursor;
    private QueryContext context;
    private List<ExpressionNode> children;

    AbstractCursorOperator(ColumnInfo side, final String tag, final SortColumn link) {
        super(tag, link);
        setColumn(side);
    }

    protected abstract StreamCursor createCursor(QueryContext context) throws Exception;

    protected abstract RowSet openRows(Row key, StreamCursor cursor) throws Exception;

    protected abstract RowSet openRowsBackward(Row key, StreamCursor cursor) throws Exception;

    protected QueryContext getContext() {
        return context;
    }

    @Override
    protected StreamCursor getCursor(int reserved, int desc) {
        // If open has not run yet, the first request builds a cursor for the requested batch and
        // keeps it for later calls.
        if (cursor == null) {
            cursor = createDefaultCursor(reserved);
            return cursor;
        }

        // wrap the cursor when a different batch is requested
        if (cursor.getBatch() != reserved) {
            // The wrapper replaces the held cursor, so later calls see the new batch; a request
            // for the same batch gets the cursor back unchanged.
            cursor = StreamCursor.wrap(reserved, cursor);
        }
        return cursor;
    }

    @Override
    public int getCurrentBatch() {
        if (cursor != null) {
            return cursor.getBatch();
        }

        return super.getCurrentBatch();
    }

    @Override
    public void replaceChild(ExpressionNode oldChild, ExpressionNode newChild) {
        List<ExpressionNode> children = getChildren();
        // A null old child means append, so one method serves both insertion and replacement.
        if (oldChild == null) {
            children.add(newChild);
            return;
        }

        for (int i = 0; i < children.size(); i++) {
            ExpressionNode child = children.get(i);

            // Children are matched by identity and the loop stops at the first match; if nothing
            // matches, the list stays the same.
            if (child == oldChild) {
                children.set(i, newChild);
                break;
            }
        }
    }

    @Override
    public List<ExpressionNode> getChildren() {
        if (children == null) {
            children = new ArrayList<ExpressionNode>();
        }
        return children;
    }

    @Override
    public boolean isResolved() {
        // An operator with no children counts as resolved.
        for (ExpressionNode col : getChildren()) {
            if (!col.isResolved()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void open(QueryContext context) throws Exception {
        this.context = context;
        this.cursor = createCursor(context);
    }

    @Override
    protected RowSet fetch(Row key) throws Exception {
        return openRows(key, cursor);
    }

    @Override
    public RowSet fetchBackward(Row key) throws Exception {
        return openRowsBackward(key, cursor);
    }
}
