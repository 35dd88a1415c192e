package FenvoZa;

public interface ReaderFactory
{
	ResultSource<ResultRow> create(ServerContext sc, ColumnStatsProvider columnStatsProvider, TableMetadata tableMetadata) throws Exception;
}
