package FenvoZa;

import java.util.List;

/** The keys a pushed-down condition joins on: the table's key columns, the left columns and their value rows. */
final class JoinSpec {
    private final TableRef table;
    private final ColumnInfo[] keyColumns;
    private final String alias;
    private final ColumnReference[] leftKeys;
    private final List<?> rightKeys;

    JoinSpec(TableRef table, ColumnInfo[] keyColumns, String alias, ColumnReference[] leftKeys, List<?> rightKeys) {
        this.table = table;
        this.keyColumns = keyColumns;
        this.alias = alias;
        this.leftKeys = leftKeys;
        this.rightKeys = rightKeys;
    }

    TableRef table() {
        return table;
    }

    ColumnInfo[] keyColumns() {
        return keyColumns;
    }

    String alias() {
        return alias;
    }

    ColumnReference[] leftKeys() {
        return leftKeys;
    }

    List<?> rightKeys() {
        return rightKeys;
    }
}
