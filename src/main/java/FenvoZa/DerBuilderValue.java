package FenvoZa;

/** ASN.1 value written through a DerBuilder; outerTag is its tag. */
abstract class DerBuilderValue extends ValueBase
{
	protected int outerTag;

	public abstract void build(DerBuilder encoder) throws EncodingException;

	@Override
	public void writeTo(ByteWriter w)
	{
		// A fresh builder each call, so every write encodes anew.
		DerBuilder builder = new DerBuilder();
		build(builder);
		w.write(builder.toDer());
	}
}
