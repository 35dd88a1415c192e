package FenvoZa;

/** A member of an ASN.1 SEQUENCE template, kept as its DER encoding. */
class PrimitiveField
{
	byte[] der = Defaults.EMPTY_BYTES;
	boolean valid, complete;

	public int read(byte[] b, int offset)
	{
		valid = complete = false;
		if (offset >= b.length)
			return offset;
		ValueBase v = new ValueBase();
		int end = v.parse(b, offset);
		der = java.util.Arrays.copyOfRange(b, offset, end);
		valid = complete = true;
		return end;
	}

	public int decode(byte[] b, int offset)
	{
		return read(b, offset);
	}

	public void encode(ByteWriter w)
	{
		w.write(der);
	}

	public void write(OutputBuffer w)
	{
		encode(w);
	}
}
