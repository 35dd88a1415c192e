package FenvoZa;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryptor in a chaining mode; the block function is the JDK's AES/ECB/NoPadding.
 */
class EncryptTransform extends ProcessorBase
{
	/**
	 * Both directions are keyed once here; processBlock picks one of them for each block.
	 */
	private final Cipher encryptor, decryptor;

	EncryptTransform(byte[] key, byte[] iv, int mode, int padding, int feedbackBits) throws CryptoException
	{
		super(iv, 16, 16, mode, padding, feedbackBits);
		try
		{
			SecretKeySpec k = new SecretKeySpec(key, "AES");
			encryptor = Cipher.getInstance("AES/ECB/NoPadding");
			encryptor.init(Cipher.ENCRYPT_MODE, k);
			decryptor = Cipher.getInstance("AES/ECB/NoPadding");
			decryptor.init(Cipher.DECRYPT_MODE, k);
		}
		catch (Exception e)
		{
			// Any JCE failure, such as a key that is not 16, 24 or 32 bytes long, becomes a
			// CryptoException.
			throw new CryptoException("Invalid AES key: " + e.getMessage());
		}
		keySet = true;
		// A null IV is accepted; ivSet records whether one was given.
		ivSet = iv != null;
	}

	/**
	 * Only mode 4 runs the AES decryptor on the block, in place; every other mode encrypts it.
	 */
	@Override
	protected void processBlock() throws Exception
	{
		(mode == 4 ? decryptor : encryptor).doFinal(block, 0, 16, block, 0);
	}
}
