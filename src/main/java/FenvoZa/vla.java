package FenvoZa;

/** An error while encoding or streaming data. */
class vla extends ProtocolException
{
	vla(int code, String message)
	{
		super(code, message);
	}
}
