package FenvoZa;

class BlockCipherStream extends ProcessorBase {

	private int[] intKey = new int[4];

	private int initialRounds = 32;

	private int encryptionMode = 0;

	BlockCipherStream(byte[] aesKey, byte[] bytes, int offset, int length, int aesInitialRounds, int aesEncryptionMode,
			int bytesLeft) {
		super(bytes, 8, 8, offset, length, bytesLeft);

		XteaCipher.loadKey(aesKey, intKey);

		initialRounds = aesInitialRounds;

		encryptionMode = aesEncryptionMode;

		bufferInput = true;

		bufferOutput = true;
	}

	@Override
	protected void processBlock() throws Exception {

		if (mode == 4 || mode == 3) {

			XteaCipher.decipher(block, intKey, initialRounds);

		} else {

			XteaCipher.encipher(block, intKey, initialRounds);
		}
	}
}
