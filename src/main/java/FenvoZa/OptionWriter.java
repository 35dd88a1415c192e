package FenvoZa;

/** The DER writer as the INTEGER options write to it. */
class OptionWriter extends ByteWriter
{
	public void writeOption(int tag, int value)
	{
		writeInteger(tag, value);
	}
}
