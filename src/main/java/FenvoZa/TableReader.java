package FenvoZa;

import java.util.List;

/** Reads the rows of a temp table in order: next() moves to the next row, getString(i) gives its column i. */
public class TableReader implements RowSource {
    private final String[] columns;
    private final List<String[]> rows;
    private int position = -1;

    public TableReader(String[] columns, List<String[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public Object[] getColumns() {
        return columns;
    }

    @Override
    public boolean next() {
        return ++position < rows.size();
    }

    @Override
    public String getString(int column) {
        return rows.get(position)[column];
    }

    @Override
    public Object getValue(int row, int col) {
        return rows.get(row)[col];
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public void rewind() {
        position = -1;
    }
}
