package FenvoZa;

/** A cursor over the rows of its source (the connection's context); subclasses keep the position in a CursorState. */
abstract class CursorBase
{
	protected final ServerContext context;
	protected final Object source;
	protected final int fetchSize;

	protected CursorBase(ServerContext context, int fetchSize)
	{
		this.context = context;
		this.source = context;
		this.fetchSize = fetchSize;
	}

	protected abstract CursorState getState();

	protected abstract void advanceState();

	public abstract void prepare() throws Exception;

	public abstract void reset() throws Exception;

	public abstract void next() throws Exception;
}
