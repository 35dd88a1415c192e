package FenvoZa;

/** An error while encoding or streaming data. */
class EncodingException extends ProtocolException
{
	EncodingException(int code, String message)
	{
		super(code, message);
	}

	/** The message of an error code. */
	static String messageFor(int code)
	{
		return code == 105 ? "Unexpected end of data, or no data source" : "Error " + code;
	}
}
