package FenvoZa;

/** Makes the fetcher of a query's rows: a reader from the subclass, read at the connection's cursor state. */
abstract class FetcherBase
{
	protected final QueryContext context;
	protected final ReaderOptions options;

	protected FetcherBase(QueryContext context, ReaderOptions options)
	{
		this.context = context;
		this.options = options;
	}

	protected abstract RowReader createReader(QueryContext context) throws Exception;

	/** Reads forward from the connection's cursor state (whether or not the source has a cursor of its own). */
	protected RowFetcher createFetcher(ConnectionInfo connection, QueryContext context, boolean hasRowCount)
			throws Exception
	{
		return new RowFetcher(createReader(context), connection.getState(), true);
	}
}
