package FenvoZa;

class ChunkBuffer
{
	/**
	 * Starts at -1, which is never a valid array index.
	 */
	public int index = -1;
	/**
	 * Starts as Defaults.EMPTY_BYTES instead of null.
	 */
	public byte[] buffer = Defaults.EMPTY_BYTES;
}
