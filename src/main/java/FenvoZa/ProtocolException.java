/*
 * An unchecked exception carrying a numeric code, which is 0 unless one is given.
 */
package FenvoZa;

public class ProtocolException extends RuntimeException
{
	private int code;

	public ProtocolException(String message)
	{
		super(message);
	}

	public ProtocolException(Throwable cause)
	{
		// Wrapping keeps a nested ProtocolException's code and takes the cause's message, or its
		// toString when the message is null.
		this(cause, cause instanceof ProtocolException ? ((ProtocolException) cause).code : 0, describe(cause));
	}

	public ProtocolException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public ProtocolException(Throwable cause, int code, String message)
	{
		super(message, cause);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	public static String describe(Throwable e)
	{
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	public static String messageOf(Throwable e)
	{
		return describe(e);
	}
}
