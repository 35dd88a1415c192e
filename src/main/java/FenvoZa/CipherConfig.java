/*
 * Configures a symmetric block cipher with 128-bit blocks, keys from 128 to 256 bits, and defaults
 * of a 256-bit key, mode 1 and padding 1. Keys and IVs come from random bytes, and mode 7 switches
 * both directions to a keyed transform that takes no IV.
 */
package FenvoZa;

public class CipherConfig extends SymmetricCipher
{
	public CipherConfig()
	{
		legalKeySizes = new KeySizeRange[] {
			new KeySizeRange(128, 256, 64) };
		legalBlockSizes = new KeySizeRange[] {	new KeySizeRange(128, 128, 0) };
		blockSizeBits = 128;
		feedbackSizeBits = 128;
		keySizeBits = 256;
		mode = 1;
		padding = 1;
	}

	@Override
	public void initKey() throws CryptoException
	{
		// Bit sizes are divided by 8, so the default 256-bit key draws 32 random bytes and the
		// 128-bit block gives a 16-byte IV.
		setKey(RandomBytes.next(keySizeBits / 8));
	}

	@Override
	public void initIv() throws CryptoException
	{
		setIv(RandomBytes.next(blockSizeBits / 8));
	}
	
	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException
	{
		// mode 7 uses its own keyed transform without an IV
		if (mode == 7)
			return new CtrTransform(key, false); 
		else
			return new DecryptTransform(key, iv, mode, padding, feedbackSizeBits);
	}
	
	@Override
	public CipherTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException
	{
		if (mode == 7)
			return new CtrTransform(key,  true); 
		else
			return new EncryptTransform(key, iv, mode, padding, feedbackSizeBits);
	}
	
}
