package FenvoZa;

/**
 * The DES key of a Triple-DES stage, kept as two big-endian words for DesCore.
 */
class DesKeySchedule
{
	static void expand(byte[] key, int offset, int[] out)
	{
		for (int i = 0; i < 8; i++)
			out[i >> 2] = out[i >> 2] << 8 | key[offset + i] & 0xff;
	}
}
