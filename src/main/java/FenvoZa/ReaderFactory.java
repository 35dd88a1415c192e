package FenvoZa;

public interface ReaderFactory
{
	ResultSource<ResultRow> create(ServerContext sc, ColumnStatsProvider columnStatsProvider, TableMetadata tableMetadata) throws Exception;

	RowReader createReader(QueryContext context) throws Exception;

	/** Whether the reader's source keeps a cursor of its own. */
	boolean supportsCursor();
}
