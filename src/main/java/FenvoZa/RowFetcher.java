package FenvoZa;

public class RowFetcher
{
	private CursorState source;
	private RowReader reader;
	private boolean forward;
	
	public RowFetcher(RowReader r, CursorState s, boolean f)
	{
		this.source = s;
		this.reader = r;
		this.forward = f;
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
