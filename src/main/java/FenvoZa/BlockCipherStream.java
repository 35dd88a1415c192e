/*
 * Block processor that runs each buffered block through the XteaCipher routines, using a key
 * loaded once in the constructor and a configurable round count.
 */
package FenvoZa;

class BlockCipherStream extends ProcessorBase {

	private int[] intKey = new int[4];

	private int initialRounds = 32;

	private int encryptionMode = 0;

	BlockCipherStream(byte[] key, byte[] iv, int cipherMode, int paddingMode, int rounds, int encryptionMode,
			int feedbackBits) {
		super(iv, 8, 8, cipherMode, paddingMode, feedbackBits);

		XteaCipher.loadKey(key, intKey);

		initialRounds = rounds;

		this.encryptionMode = encryptionMode;

		bufferInput = true;

		bufferOutput = true;
	}

	@Override
	protected void processBlock() throws Exception {

		// Modes 3 and 4 decipher the block; every other mode enciphers it.
		if (mode == 4 || mode == 3) {

			XteaCipher.decipher(block, intKey, initialRounds);

		} else {

			XteaCipher.encipher(block, intKey, initialRounds);
		}
	}
}
