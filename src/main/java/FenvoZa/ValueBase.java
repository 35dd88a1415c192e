package FenvoZa;

import java.math.BigInteger;

/**
 * Base of the ASN.1 values. The subclasses name the tag field tag, typeCode or code, and override one of the
 * encode/write methods; each default hands on to the next, down to the primitive DER form (tag, length, contents).
 * parse() reads one value: primitive contents go to decode(), constructed ones to decode(byte[], int).
 */
class ValueBase
{
	protected int tag, typeCode, code = 2, value, length, readTag;
	protected byte[] data = Defaults.EMPTY_BYTES, contents = Defaults.EMPTY_BYTES;
	protected boolean constructed;
	private int end;

	public ValueBase()
	{
	}

	protected void setConstructed(boolean constructed)
	{
		this.constructed = constructed;
	}

	protected int tagNumber()
	{
		return (tag != 0 ? tag : typeCode != 0 ? typeCode : code) | (constructed ? 0x20 : 0);
	}

	/** The DER encoding of this value. */
	public byte[] toDer()
	{
		ByteWriter w = new ByteWriter();
		writeTo(w);
		return w.toByteArray();
	}

	public void writeTo(ByteWriter w) throws ProtocolException
	{
		encode(w);
	}

	public void encode(ByteWriter w) throws ProtocolException
	{
		OutputBuffer o = new OutputBuffer();
		write(o);
		w.write(o.toBytes());
	}

	public void write(OutputBuffer w) throws ProtocolException
	{
		AsnOutputStream o = new AsnOutputStream();
		encode(o);
		w.write(o.toByteArray());
	}

	public void encode(AsnOutputStream w) throws ProtocolException
	{
		ValueWriter o = new ValueWriter();
		encode(o);
		w.write(o.toByteArray());
	}

	public void encode(ValueWriter w) throws ProtocolException
	{
		OptionWriter o = new OptionWriter();
		write(o);
		w.write(o.toByteArray());
	}

	public void write(OptionWriter w) throws ProtocolException
	{
		if (tagNumber() == 2 && contents.length == 0)
			w.writeOption(2, value);
		else
			w.writeValue(contents, tagNumber());
	}

	/** Reads the value at offset; returns the offset after it. */
	public int parse(byte[] b, int offset)
	{
		try
		{
			readTag = b[offset++] & 0xff;
			int len = b[offset++] & 0xff;
			if (len > 0x80)
				for (int n = len & 0x7f, i = len = 0; i < n; i++)
					len = len << 8 | b[offset++] & 0xff;
			end = offset + len;
			length = len;
			System.arraycopy(b, offset, data = contents = new byte[len], 0, len);
		}
		catch (RuntimeException e)
		{
			throw new ProtocolException(446, "Error decoding: the data is truncated.");
		}
		constructed = (readTag & 0x20) != 0;
		if (!constructed)
			decode();
		else if (decode(b, offset) != end)
			throw new ProtocolException(446, "Error decoding: unexpected contents.");
		return end;
	}

	/** Primitive contents: an INTEGER by default. */
	protected void decode()
	{
		if (readTag == 2 && length > 0)
			value = new BigInteger(contents).intValue();
	}

	/** Constructed contents from offset; returns the offset after the members. */
	protected int decode(byte[] b, int offset)
	{
		return readBlock(b, offset);
	}

	protected int readBlock(byte[] b, int offset)
	{
		return decodeContent(b, end);
	}

	/** Ends a constructed value: the members must fill it exactly. */
	protected int decodeContent(byte[] b, int offset)
	{
		return offset == end ? offset : -1;
	}

	protected int readTrailer(byte[] b, int offset)
	{
		return decodeContent(b, offset);
	}

	protected int decodeTail(byte[] b, int offset)
	{
		return decodeContent(b, offset);
	}

	protected int peekByte(byte[] b, int offset)
	{
		return offset < end ? b[offset] & 0xff : -1;
	}
}
