/*
 * Reads big-endian integers and length-prefixed byte strings from a fixed window of a byte array,
 * while writes go to a separate growing output buffer, so reading and writing share no state.
 * Every read claims its bytes through next, which moves the cursor and throws ProtocolException
 * 400 when the window would be overrun.
 */
package FenvoZa;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Big-endian reader and writer of TLS (and SSH) wire data. */
class TlsBuffer
{
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private byte[] in;
	/**
	 * start and end bound the readable window and pos moves between them, so position() counts
	 * from start rather than from index 0 of the array.
	 */
	private int start, pos, end;

	public TlsBuffer()
	{
		this(Defaults.EMPTY_BYTES);
	}

	public TlsBuffer(byte[] data)
	{
		this(data, 0, data.length);
	}

	public TlsBuffer(byte[] data, int offset, int length)
	{
		in = data;
		start = pos = offset;
		end = offset + length;
	}

	/**
	 * Returns the index of the first claimed byte and checks before moving pos, so a failed read
	 * leaves the cursor where it was; with pos 8, end 9 and n 2 it throws.
	 */
	private int next(int n)
	{
		if (n < 0 || pos + n > end)
			throw new ProtocolException(400, "Unexpected end of TLS data.");
		pos += n;
		return pos - n;
	}

	public int readUInt8()
	{
		return in[next(1)] & 0xff;
	}

	public byte readByte()
	{
		return (byte) readUInt8();
	}

	public boolean readBoolean()
	{
		return readUInt8() != 0;
	}

	public int readUInt16()
	{
		int p = next(2);
		return (in[p] & 0xff) << 8 | in[p + 1] & 0xff;
	}

	/** A 16-bit value, as TLS versions and cipher suites are. */
	public int readInt()
	{
		return readUInt16();
	}

	public int readUInt32()
	{
		// The high half is read first; a value of 2^31 or more comes back negative, which
		// readString passes to readBytes, where next throws on the negative count.
		return readUInt16() << 16 | readUInt16();
	}

	public byte[] readBytes(int n)
	{
		int p = next(n);
		return Arrays.copyOfRange(in, p, p + n);
	}

	/** The rest of the data. */
	public byte[] readBytes()
	{
		return readBytes(available());
	}

	/** An SSH string: 32-bit length, then UTF-8 text. */
	public String readString()
	{
		return new String(readBytes(readUInt32()), StandardCharsets.UTF_8);
	}

	public int available()
	{
		return end - pos;
	}

	public int remaining()
	{
		return available();
	}

	/** Bytes read so far. */
	public int position()
	{
		return pos - start;
	}

	public void writeUInt8(int v)
	{
		out.write(v);
	}

	/** A one-octet length. */
	public void writeLength(int v)
	{
		writeUInt8(v);
	}

	public void writeByte(byte v)
	{
		out.write(v);
	}

	public void writeUInt16(int v)
	{
		// ByteArrayOutputStream keeps only the low 8 bits of each write, so 0x1234 is written as
		// 0x12 then 0x34.
		out.write(v >> 8);
		out.write(v);
	}

	public void writeInt(int v)
	{
		writeUInt16(v);
	}

	public void writeInt32(int v)
	{
		writeUInt16(v >>> 16);
		writeUInt16(v);
	}

	public void writeBytes(byte[] b)
	{
		out.write(b, 0, b.length);
	}

	public byte[] toByteArray()
	{
		return out.toByteArray();
	}
}
