package FenvoZa;

/** What every context resolves: an alias key to its value, and a table reference to its table. */
public interface BaseContext {
    String resolveAlias(String aliasKey);

    Table resolveTable(TableRef tableRef);
}
