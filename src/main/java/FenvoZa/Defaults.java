package FenvoZa;

/** Shared empty values, and the owner that a component was made for. */
public class Defaults
{
	public static final byte[] EMPTY_BYTES = new byte[0];
	public static final byte[] EMPTY_BODY = EMPTY_BYTES;

	protected Object owner;

	protected Defaults(Object owner)
	{
		this.owner = owner;
	}
}
