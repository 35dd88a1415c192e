package FenvoZa;

/** A ResultReader under the name ColumnsMetaData uses. */
public interface RowReader extends ResultReader {
    /** Up to n rows read forward, each as wide as the cursor state says; a reader reads each row once, not backward. */
    default RowBatch read(CursorState state, int n, boolean backward) throws Exception {
        if (backward) {
            throw new java.sql.SQLException("The rows can only be read forward.", "24000");
        }
        RowBatch rows = new RowBatch();
        while (rows.size() < n && next()) {
            Object[] r = new Object[state.getWidth()];
            for (int i = 0; i < r.length; i++) {
                r[i] = getValue(i, java.sql.Types.OTHER);
            }
            rows.add(r);
        }
        return rows;
    }
}
