/*
 * Holds a table's source and its column specs; both can be changed, and items stay null until
 * setItems is called.
 */
package FenvoZa;

import java.util.List;

/** CREATE TABLE of a table and its columns (RecordSpec). */
public class RowStatement {
    private QuerySource source;
    private List<RecordSpec> items;

    public RowStatement(QuerySource source) {
        this.source = source;
    }

    public void setSource(QuerySource source) {
        this.source = source;
    }

    public QuerySource getSource() {
        return source;
    }

    /**
     * The list is kept by reference, not copied.
     */
    public void setItems(List<RecordSpec> items) {
        this.items = items;
    }

    public List<RecordSpec> getItems() {
        return items;
    }
}
