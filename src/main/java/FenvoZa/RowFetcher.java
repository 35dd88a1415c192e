/*
 * Reads up to num rows from a cursor through its reader inside ConnectionGuard, first marking the
 * cursor's connection as fetching. The reader receives !forward as its direction flag.
 */
package FenvoZa;

public class RowFetcher
{
	private CursorState source;
	private RowReader reader;
	private boolean forward;
	
	public RowFetcher(RowReader reader, CursorState source, boolean forward)
	{
		this.source = source;
		this.reader = reader;
		this.forward = forward;
	}
	
	public RowBatch fetch(int num) throws Exception
	{
		ConnectionHandle connection = Logs.connectionFor(this.source);
		
		return ConnectionGuard.execute(connection, () ->
		{
			connection.setStatus(this.source, ConnectionStatus.FETCHING);
			return reader.read(this.source, num, !forward);
		});
	}
}
