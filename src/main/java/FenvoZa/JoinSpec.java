package FenvoZa;

import java.util.List;

/** The keys a pushed-down condition joins on: the table's key columns, the left columns and their value rows. */
record JoinSpec(TableRef table, ColumnInfo[] keyColumns, String alias, ColumnReference[] leftKeys, List<?> rightKeys) {
}
