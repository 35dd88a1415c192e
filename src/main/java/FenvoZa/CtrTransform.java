package FenvoZa;

/**
 * AES in counter mode from a zero counter block, keyed only: the same keystream both ways.
 */
class CtrTransform extends EncryptTransform
{
	CtrTransform(byte[] key, boolean encrypt) throws CryptoException
	{
		super(key, null, 6, 1, 128);
		init(encrypt);
	}
}
