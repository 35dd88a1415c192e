/*
 * Runs Triple-DES blocks: the constructor expands two or three DES key schedules, and processBlock
 * passes the block, all three schedules, and whether mode equals 4.
 */
package FenvoZa;

class TripleDesEngine extends BlockCipherBase
{
	private int[] key1 = new int[32];
	private int[] key2 = new int[32];
	private int[] key3 = new int[32];

	TripleDesEngine (byte[] key, byte[] initializationVector, int cipherMode, int paddingMode, int keyLength)
	{
		super(initializationVector, 8, 8, cipherMode, paddingMode, keyLength);
		
		DesKeySchedule.expand(key, 0, key1);
		DesKeySchedule.expand(key, 8, key2);

		// A 16-byte key reuses the first key as the third one
		if(key.length == 24) {
			key3 = new int[32];
			DesKeySchedule.expand(key, 16, key3);
		} else {
			// key3 then shares key1's array, so both refer to the same schedule.
			key3 = key1;
		}

		keyScheduled = true;
		initialized = true;
	}

	protected void processBlock() throws Exception
	{
		DesCore.processTriple(block, key1, key2, key3, mode == 4);
	}

}
