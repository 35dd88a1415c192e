package FenvoZa;

/** ListViews: the internal views of the catalog that are not hidden, and one view per standard activity type. */
public class ListViewsOperation implements TablePolicy {
    @Override
    public void apply(ConnectorContext connection, MetaDataSource metaData, TableContext table) throws HttpException {
        if (!ConfigReader.isStandardSchema(table.getSchema())) return;
        for (TableDef.Entry e : TableCatalog.loadTables("%_Internal.rsd", connection)) {
            TableDef t = e.getTable();
            if (PlatformUtils.areEqual(t.getType(), "VIEW")
                    && !PlatformUtils.parseBoolean(t.getAttribute("IsHidden"), false)) {
                TableCatalog.addTable(t, table.getSchema());
            }
        }
        ActivityMetadataLoader.loadViews(table);
    }
}
