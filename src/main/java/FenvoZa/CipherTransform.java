package FenvoZa;

/**
 * An encrypt or decrypt transform: feed data in pieces, the last piece with last = true.
 */
public interface CipherTransform
{
	byte[] transform(byte[] data, int offset, int length, boolean last) throws CryptoException;
}
