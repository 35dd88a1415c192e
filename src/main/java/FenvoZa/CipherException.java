/*
 * A cipher failure that carries only a message, thrown as a CryptoException subtype.
 */
package FenvoZa;

class CipherException extends CryptoException
{
	CipherException(String message)
	{
		super(message);
	}
}
