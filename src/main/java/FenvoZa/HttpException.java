/*
 * An HTTP failure with an optional code. It counts as retryable unless setRetryable(false) is
 * called, and that setter returns the exception so it can be thrown inline.
 */
package FenvoZa;

public class HttpException extends Exception
{
	private String code;
	private boolean retryable = true;

	public HttpException()
	{
	}

	public HttpException(String code, String message)
	{
		super(message);
		this.code = code;
	}

	public HttpException(String code, String message, Throwable cause)
	{
		super(message, cause);
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	public boolean isRetryable()
	{
		return retryable;
	}

	public HttpException setRetryable(boolean retryable)
	{
		this.retryable = retryable;
		return this;
	}
}
