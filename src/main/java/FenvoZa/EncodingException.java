package FenvoZa;

/** An error while encoding or streaming data. */
class EncodingException extends ProtocolException
{
	EncodingException(int code, String message)
	{
		super(code, message);
	}
}
