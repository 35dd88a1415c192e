/*
 * An EncryptTransform set up for decryption from the given key, IV and mode settings.
 */
package FenvoZa;

class DecryptTransform extends EncryptTransform
{
	DecryptTransform(byte[] key, byte[] iv, int mode, int padding, int feedbackBits) throws CryptoException
	{
		super(key, iv, mode, padding, feedbackBits);
		init(false);
	}
}
