/*
 * Read-only cursor over two parallel lists. Column 0 of each row is the row's own value, and any
 * other column gives the row's name as a VARCHAR value. It holds a single result set, and it can
 * only move forward or be rewound.
 */
package FenvoZa;

import java.sql.Types;
import java.util.List;

class ColumnCursor implements RowSetCursor {

    private List<String> names;
    private List<CursorValue> values;
    /**
     * Starts before the first row; next() must be called before any value is read.
     */
    private int index = -1;
    private CursorColumn[] metadata;

    public ColumnCursor(List<String> names, List<CursorValue> values, CursorColumn[] metadata){
        this.names = names;
        this.values = values;
        this.metadata = metadata;
    }

    @Override
    public void attach(CursorContext context) {

    }

    @Override
    public boolean getMoreResults() throws Exception {
        return false;
    }

    @Override
    public boolean next() throws Exception {
        if (index + 1 >= values.size()) { return false; }
        index++;
        return true;
    }

    @Override
    public boolean absolute(int row) throws Exception {
        // The only position accepted is -1, which rewinds to before the first row. Any other row
        // returns false and leaves the cursor where it was.
        if (row == -1) {
            index = -1;
            return true;
        }
        return false;
    }

    @Override
    public void close() throws Exception {
        names = null;
        values = null;
    }

    @Override
    public CursorColumn[] getColumns() throws Exception {
        return metadata;
    }

    @Override
    public Object getValue(int col) throws Exception {
        // Reads before the first row or past the last give null rather than throwing.
        if (index < 0 || index >= values.size()) {
            return null;
        }

        if (col == 0) {
            return values.get(index);
        } else {
            // The names list must be at least as long as the values list. With names ["a","b"] at
            // row 0, column 1 yields a VARCHAR value built from "a".
            String name = names.get(index);
            return new TypedCursorValue(name, Types.VARCHAR, false);
        }
    }

    @Override
    public Object getValueAt(int row, int col) throws Exception {
        // Moves to the given row only for this one read. The finally block puts the old index back
        // even when getValue throws.
        int current = index;
        index = row;
        try {
            return getValue(col);
        } finally {
            index = current;
        }
    }


    @Override
    public int getColumnCount() {
        return metadata.length;
    }

    @Override
    public int getUpdateCount() throws Exception {
        return 0;
    }
}
