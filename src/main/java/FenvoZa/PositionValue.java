/*
 * Keeps the two one-octet values of a tag 12 packet: set marks the packet dirty, the getters parse
 * it first, and writeBody always writes both octets.
 */
package FenvoZa;

/**
 * A trust packet (tag 12) of two octets: a primary and a secondary value.
 */
public class PositionValue extends PgpPacket
{
	private int primary;
	private int secondary;

	public PositionValue()
	{
		setTagTypeID(12);
	}

	public void reset()
	{
		set(0, 0);
	}

	public void set(int primary, int secondary)
	{
		this.primary = primary;
		this.secondary = secondary;
		setDirty();
	}

	public int getPrimary()
	{
		ensureParsed();
		return primary;
	}

	public int getSecondary()
	{
		ensureParsed();
		return secondary;
	}

	@Override
	protected void readBody() throws ProtocolException
	{
		primary = readNumber(1);
		// A body of one octet leaves secondary at 0.
		secondary = hasRemaining() ? readNumber(1) : 0;
	}

	@Override
	protected void writeBody(PacketBuffer out) throws ProtocolException
	{
		writeNumber(out, primary, 1);
		writeNumber(out, secondary, 1);
	}
}
