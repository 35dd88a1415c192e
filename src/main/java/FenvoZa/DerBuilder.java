package FenvoZa;

/** DER builder: the values appended are the contents of one value with its own tag (none until set). */
class DerBuilder extends ByteWriter
{
	/**
	 * -1 means no tag: toDer returns the raw contents.
	 */
	private int tag = -1;

	/** This builder is a SEQUENCE. */
	public void setSequence()
	{
		tag = 0x30;
	}

	public void setTag(int tag)
	{
		this.tag = tag;
	}

	public void writeOid(String oid)
	{
		writeOid(oid, 6);
	}

	public void writeInteger(int v)
	{
		writeInteger(2, v);
	}

	/** BIT STRING with no unused bits. */
	public void writeBitString(byte[] bits, int tag)
	{
		byte[] c = new byte[bits.length + 1];
		// The leading 0 byte states zero unused bits.
		System.arraycopy(bits, 0, c, 1, bits.length);
		writeValue(c, tag);
	}

	/** Closes the tag: what was written becomes one value. */
	public void closeTag()
	{
		wrap(tag);
		// Reset so toDer does not wrap the contents a second time.
		tag = -1;
	}

	public void write(DerBuilder child)
	{
		// The child is written complete, with its own tag.
		write(child.toDer());
	}

	public byte[] toDer()
	{
		return tag < 0 ? toByteArray() : tlv(tag, toByteArray());
	}
}
