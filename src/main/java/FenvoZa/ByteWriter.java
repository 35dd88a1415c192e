package FenvoZa;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/** DER writer: collects encoded values and wraps them in a tag and length. */
class ByteWriter
{
	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void write(byte[] b, int offset, int length)
	{
		out.write(b, offset, length);
	}

	public int size()
	{
		return out.size();
	}

	/** Keeps only the first length bytes written. */
	public void truncate(int length)
	{
		byte[] kept = toByteArray();
		out.reset();
		out.write(kept, 0, Math.min(length, kept.length));
	}

	public void write(byte[] b)
	{
		out.write(b, 0, b.length);
	}

	/** Makes what has been written the contents of one value with this tag. */
	public void wrap(int tag)
	{
		byte[] content = toByteArray();
		out.reset();
		write(tlv(tag, content));
	}

	public void wrapWithType(int tag)
	{
		wrap(tag);
	}

	public byte[] toByteArray()
	{
		return out.toByteArray();
	}

	public byte[] toBytes()
	{
		return toByteArray();
	}

	/** A primitive value: tag, length, contents. */
	public void writeValue(byte[] content, int tag)
	{
		write(tlv(tag, content));
	}

	public void writeInteger(int tag, long value)
	{
		writeValue(BigInteger.valueOf(value).toByteArray(), tag);
	}

	public void writeOid(String oid, int tag)
	{
		writeValue(oid(oid), tag);
	}

	static byte[] tlv(int tag, byte[] content)
	{
		int n = content.length, lenBytes = n < 0x80 ? 0 : n < 0x100 ? 1 : n < 0x10000 ? 2 : 3;
		byte[] r = new byte[2 + lenBytes + n];
		r[0] = (byte) tag;
		r[1] = (byte) (lenBytes == 0 ? n : 0x80 | lenBytes);
		for (int i = 0; i < lenBytes; i++)
			r[2 + i] = (byte) (n >> 8 * (lenBytes - 1 - i));
		System.arraycopy(content, 0, r, 2 + lenBytes, n);
		return r;
	}

	/** The contents of an OBJECT IDENTIFIER in dotted form. */
	static byte[] oid(String dotted)
	{
		String[] arcs = dotted.split("\\.");
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int i = 1; i < arcs.length; i++)
		{
			long v = Long.parseLong(arcs[i]) + (i == 1 ? 40 * Long.parseLong(arcs[0]) : 0);
			int shift = 0;
			while (v >> shift + 7 != 0)
				shift += 7;
			for (; shift > 0; shift -= 7)
				o.write((int) (v >> shift) & 0x7f | 0x80);
			o.write((int) v & 0x7f);
		}
		return o.toByteArray();
	}
}
