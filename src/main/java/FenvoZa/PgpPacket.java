package FenvoZa;

import java.util.Arrays;

/**
 * The base of OpenPGP packets (1-argument tag forms) and of signature subpackets (type and critical bit): the header,
 * the body read lazily through decodeBody/readBody and written through encodeBody/writeBody (raw data by default),
 * and one text buffer for the dump, which the subclasses name output, description, textBuffer, builder or text.
 */
public class PgpPacket
{
	protected PacketBuffer output = new PacketBuffer(), description = output, textBuffer = output, builder = output,
			text = output;
	private int tag, pos;
	private boolean critical, subpacket, oldFormat, parsed = true;
	private byte[] data = new byte[0];

	/** Makes this a signature subpacket of the given type. */
	public void setTag(int type, boolean critical)
	{
		setBlockType(type);
		this.critical = critical;
	}

	public void initPacket(int type, boolean critical)
	{
		setTag(type, critical);
	}

	public void init(int type, boolean critical)
	{
		setTag(type, critical);
	}

	public void setBlockTypeAndFlag(int type, boolean critical)
	{
		setTag(type, critical);
	}

	public void setBlockType(int type)
	{
		tag = type;
		subpacket = true;
	}

	/** Makes this a packet with the given tag. */
	public void setTagTypeID(int tag)
	{
		this.tag = tag;
		subpacket = false;
	}

	public void setTag(int tag)
	{
		setTagTypeID(tag);
	}

	public int getTagTypeID()
	{
		return tag;
	}

	public boolean isCritical()
	{
		return critical;
	}

	public byte[] getData()
	{
		return data;
	}

	public int getDataLength()
	{
		return data.length;
	}

	public void setData(byte[] value, int length)
	{
		data = Arrays.copyOf(value, length);
	}

	/** The body bytes changed: the fields are read from them anew when next asked for. */
	public void updateHeader()
	{
		parsed = false;
	}

	/** The fields changed: they, not the body bytes, are what is encoded. */
	public void setDirty()
	{
		parsed = true;
	}

	public void ensureParsed() throws ProtocolException
	{
		if (!parsed)
		{
			parsed = true;
			pos = 0;
			decodeBody();
		}
	}

	public void ensureDecoded() throws ProtocolException
	{
		ensureParsed();
	}

	public void verifyDecoded() throws ProtocolException
	{
		ensureParsed();
	}

	protected void encodeBody(PacketBuffer out) throws ProtocolException
	{
		writeBody(out);
	}

	protected void decodeBody() throws ProtocolException
	{
		readBody();
	}

	protected void writeBody(PacketBuffer out) throws ProtocolException
	{
		out.append(data, data.length);
	}

	protected void readBody() throws ProtocolException
	{
		pos = data.length;
	}

	public void rewind()
	{
		pos = 0;
	}

	public boolean hasRemaining()
	{
		return pos < data.length;
	}

	/** Reads a big-endian number of the given octets from the body. */
	public int readNumber(int octets) throws ProtocolException
	{
		if (pos + octets > data.length)
			throw new ProtocolException(107, "Packet parsing error");
		pos += octets;
		return (int) StringUtil.bytesToLong(data, pos - octets, octets);
	}

	public int readValue(int octets) throws ProtocolException
	{
		return readNumber(octets);
	}

	public int readInt(int octets) throws ProtocolException
	{
		return readNumber(octets);
	}

	/** A time of 4 octets (seconds) as milliseconds. */
	public long readTime() throws ProtocolException
	{
		return (readNumber(4) & 0xFFFFFFFFL) * 1000;
	}

	/** Reads n body bytes into out; -1 reads the rest. */
	public void readBytes(PacketBuffer out, int n) throws ProtocolException
	{
		if (n < 0)
			n = data.length - pos;
		if (pos + n > data.length)
			throw new ProtocolException(107, "Packet parsing error");
		out.append(Arrays.copyOfRange(data, pos, pos += n));
	}

	public void readS2k(StringToKey s2k) throws ProtocolException
	{
		s2k.read(this);
	}

	public void writeNumber(PacketBuffer out, int value, int octets)
	{
		out.append(StringUtil.longToBytes(value, octets));
	}

	public void writeValue(PacketBuffer out, int value, int octets)
	{
		writeNumber(out, value, octets);
	}

	public void writeTime(PacketBuffer out, long time)
	{
		writeNumber(out, (int) (time / 1000), 4);
	}

	public void writeString(PacketBuffer out, String value)
	{
		out.append(value);
	}

	public void writeS2k(PacketBuffer out, StringToKey s2k) throws ProtocolException
	{
		s2k.write(out);
	}

	/** Reads one packet (or subpacket) with its header from buf at off; returns the offset after it. */
	public int decode(byte[] buf, int off) throws ProtocolException
	{
		try
		{
			int b = 0, len;
			if (!subpacket)
			{
				b = buf[off++] & 0xFF;
				oldFormat = b < 0xC0;
				tag = oldFormat ? b >> 2 & 15 : b & 63;
			}
			if (oldFormat)
			{
				len = (b & 3) == 3 ? buf.length - off : 0;
				for (int n = (b & 3) == 3 ? 0 : 1 << (b & 3); n > 0; n--)
					len = len << 8 | buf[off++] & 0xFF;
			}
			else
			{
				len = buf[off++] & 0xFF;
				if (len == 255)
					len = (int) StringUtil.bytesToLong(buf, (off += 4) - 4, 4);
				else if (len >= 192)
					len = (len - 192 << 8) + (buf[off++] & 0xFF) + 192;
			}
			if (subpacket)
			{
				critical = buf[off] < 0;
				tag = buf[off++] & 127;
				len--;
			}
			if (len < 0 || off + len > buf.length)
				throw new ProtocolException(107, "Packet parsing error");
			data = Arrays.copyOfRange(buf, off, off + len);
			parsed = false;
			return off + len;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new ProtocolException(e, 107, "Packet parsing error");
		}
	}

	/** The packet (or subpacket) with its header, the body written from the fields. */
	public byte[] encode() throws ProtocolException
	{
		PacketBuffer body = new PacketBuffer(), out = new PacketBuffer();
		ensureParsed();
		encodeBody(body);
		int len = body.length() + (subpacket ? 1 : 0);
		if (oldFormat)
		{
			int n = len < 256 ? 0 : len < 65536 ? 1 : 2;
			out.append((byte) (0x80 | tag << 2 | n));
			writeNumber(out, len, 1 << n);
		}
		else
		{
			if (!subpacket)
				out.append((byte) (0xC0 | tag));
			if (len >= 8384)
				out.append((byte) 255);
			writeNumber(out, len < 192 ? len : len < 8384 ? len - 192 + 0xC000 : len, len < 192 ? 1 : len < 8384 ? 2 : 4);
			if (subpacket)
				out.append((byte) (tag | (critical ? 0x80 : 0)));
		}
		out.append(body.getBytes());
		return out.getBytes();
	}

	/** Starts the dump with the header line. */
	@Override
	public String toString()
	{
		output.setText((subpacket ? "Subpacket " : "Packet ") + tag + (critical ? " (critical)" : ""));
		return output.getText();
	}
}
