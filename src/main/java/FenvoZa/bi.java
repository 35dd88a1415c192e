package FenvoZa;

/** ASN.1 value written through a DerBuilder; m is its tag. */
abstract class bi extends ValueBase
{
	protected int m;

	public abstract void a(DerBuilder encoder) throws EncodingException;

	@Override
	public void writeTo(ByteWriter w)
	{
		DerBuilder u = new DerBuilder();
		a(u);
		w.write(u.toDer());
	}
}
