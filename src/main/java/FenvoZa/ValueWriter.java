package FenvoZa;

/** The DER writer as the object identifier writes to it. */
class ValueWriter extends ByteWriter
{
	public void write(String oid, int tag)
	{
		writeOid(oid, tag);
	}
}
