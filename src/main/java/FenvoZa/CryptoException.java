package FenvoZa;

/**
 * Error of a cipher, digest or key exchange.
 */
public class CryptoException extends Exception
{
	/**
	 * Carries only a message; no underlying cause is attached.
	 */
	public CryptoException(String message)
	{
		super(message);
	}
}
