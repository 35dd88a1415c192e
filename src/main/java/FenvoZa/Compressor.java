package FenvoZa;

/** The optional SEQUENCE member of ChunkedEncoder; absent until setCompressed(true). */
class Compressor extends PrimitiveField
{
	private boolean active;

	public boolean isActive()
	{
		return active;
	}

	public void setCompressed(boolean active)
	{
		this.active = active;
	}
}
