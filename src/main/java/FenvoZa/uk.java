package FenvoZa;

/** DER builder: the values appended are the contents of one value with its own tag (none until set). */
class uk extends ByteWriter
{
	private int tag = -1;

	/** This builder is a SEQUENCE. */
	public void z()
	{
		tag = 0x30;
	}

	public void k(int tag)
	{
		this.tag = tag;
	}

	public void b(String oid)
	{
		writeOid(oid, 6);
	}

	public void f(int v)
	{
		writeInteger(2, v);
	}

	public void a(byte[] content, int tag)
	{
		writeValue(content, tag);
	}

	/** BIT STRING with no unused bits. */
	public void d(byte[] bits, int tag)
	{
		byte[] c = new byte[bits.length + 1];
		System.arraycopy(bits, 0, c, 1, bits.length);
		writeValue(c, tag);
	}

	/** Closes the tag: what was written becomes one value. */
	public void G()
	{
		wrap(tag);
		tag = -1;
	}

	public void a(uk child)
	{
		write(child.C());
	}

	public void a(byte[] der)
	{
		write(der);
	}

	public byte[] C()
	{
		return tag < 0 ? toByteArray() : tlv(tag, toByteArray());
	}

	public byte[] B()
	{
		return C();
	}
}
