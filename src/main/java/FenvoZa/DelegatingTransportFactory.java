/*
 * Builds fetchers whose row readers come from a ReaderFactory delegate, and when creating a
 * fetcher it replaces the caller's hasRowCount flag with the delegate's supportsCursor result.
 */
package FenvoZa;

class DelegatingTransportFactory extends FetcherBase
{
	private ReaderFactory delegate;
	
	public DelegatingTransportFactory(ReaderFactory delegate, QueryContext context, ReaderOptions options)
	{
		super(context, options);
		this.delegate = delegate;
	}
	
	@Override
	protected RowReader createReader(QueryContext context) throws Exception
	{
		return delegate.createReader(context);
	}
	
	@Override
	protected RowFetcher createFetcher(ConnectionInfo connection, QueryContext context, boolean hasRowCount) throws Exception
	{
		return super.createFetcher(connection, context, delegate.supportsCursor());
	}
	
}
