package FenvoZa;

/** ASN.1 value written through the uk builder; m is its tag. */
abstract class bi extends ValueBase
{
	protected int m;

	public abstract void a(uk encoder) throws EncodingException;

	@Override
	public void writeTo(ByteWriter w)
	{
		uk u = new uk();
		a(u);
		w.write(u.C());
	}
}
