/*
 * Reads and writes the extensions block of a TLS hello as a list of TlsExtension entries, and
 * finds an entry by type.
 */
package FenvoZa;

import java.util.Vector;

/** The extensions block of a TLS hello: a 16-bit length, then type, length and data of each extension. */
class ExtensionList extends Vector<TlsExtension>
{
	public void parse(TlsBuffer tb)
	{
		// The outer 16-bit length bounds a sub-buffer, so the loop stops at the block's end.
		TlsBuffer list = new TlsBuffer(tb.readBytes(tb.readUInt16()));
		while (list.available() > 0)
		{
			int type = list.readUInt16();
			add(new TlsExtension(type, list.readBytes(list.readUInt16())));
		}
	}

	public byte[] toBytes()
	{
		// An empty list writes nothing, not even a zero length.
		if (isEmpty())
			return Defaults.EMPTY_BYTES;
		TlsBuffer list = new TlsBuffer();
		for (TlsExtension e : this)
		{
			list.writeUInt16(e.type);
			list.writeUInt16(e.data.length);
			list.writeBytes(e.data);
		}
		TlsBuffer tb = new TlsBuffer();
		tb.writeUInt16(list.toByteArray().length);
		tb.writeBytes(list.toByteArray());
		return tb.toByteArray();
	}

	public boolean contains(int type)
	{
		return find(type) != null;
	}

	public TlsExtension find(int type)
	{
		for (TlsExtension e : this)
			if (e.type == type)
				return e;
		return null;
	}
}
