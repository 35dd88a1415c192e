package FenvoZa;

/** An error while writing an ASN.1 value. */
class WriteException extends ProtocolException
{
	WriteException(int code, String message)
	{
		super(code, message);
	}
}
