package FenvoZa;

/** A certificate could not be made or checked. */
class CertException extends Exception
{
	CertException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
