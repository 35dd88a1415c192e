package FenvoZa;

/**
 * A symmetric algorithm: its legal key and block sizes, its key and IV, and its transforms.
 * Modes: 1 CBC, 2 ECB, 3 OFB, 4 CFB, 6 CTR; paddings: 1 none, 2 PKCS7, 3 zeros, 4 ANSI X9.23, 5 ISO 10126.
 */
public abstract class SymmetricCipher
{
	protected KeySizeRange[] legalKeySizes, legalBlockSizes;
	protected int blockSizeBits, feedbackSizeBits, keySizeBits, mode, padding;
	private byte[] key, iv;

	public abstract void initKey() throws CryptoException;

	public abstract void initIv() throws CryptoException;

	public abstract CipherTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException;

	public abstract CipherTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException;

	public byte[] getKey() throws CryptoException
	{
		if (key == null)
			initKey();
		// key is private, so initKey can only fill it through setKey. The clone keeps callers from
		// changing the held key.
		return key.clone();
	}

	public void setKey(byte[] value) throws CryptoException
	{
		// Sizes are checked in bits: a 16-byte key is tested as 128. A null value throws
		// NullPointerException.
		if (!KeySizeRange.isLegal(legalKeySizes, value.length * 8))
			throw new CryptoException("Specified key is not a valid size for this algorithm.");
		key = value.clone();
		keySizeBits = value.length * 8;
	}

	public byte[] getIv() throws CryptoException
	{
		if (iv == null)
			initIv();
		return iv.clone();
	}

	public void setIv(byte[] value) throws CryptoException
	{
		// The IV must be exactly one block: a 64-bit block needs 8 bytes.
		if (value.length * 8 != blockSizeBits)
			throw new CryptoException("Specified initialization vector (IV) does not match the block size for this algorithm.");
		iv = value.clone();
	}
}
