/*
 * Keeps the cursor's position as a CursorState built from the inherited source. The constructor
 * and reset build a fresh state, and next and advanceState each replace it with the result of
 * advancing against that source.
 */
package FenvoZa;

class ChunkedCursor extends CursorBase
{
	/**
	 * Constructs ChunkedCursor instance
	 * 
	 * @param context
	 *            {@link ServerContext} instance
	 */
	public ChunkedCursor(ServerContext context)
	{
		super(context, -1);
		this.state = CursorState.of(this.source);
	}

	private CursorState state;

	@Override
    protected CursorState getState()
	{
		return this.state;
	}

	@Override
    protected void advanceState()
	{
		this.state = this.state.advance(this.source);
	}

	/**
	 * Empty, because the state is already built in the constructor and rebuilt by reset.
	 */
	@Override
	public void prepare() throws Exception
	{
	}

	@Override
    public void reset() throws Exception
	{
		this.state = CursorState.of(this.source);
	}

	@Override
    public void next() throws Exception
	{
		this.state = this.state.advance(this.source);
	}
}
