/*
 * An unchecked exception with a message and an integer code that stays zero unless given.
 */
package FenvoZa;

public class ComponentException extends RuntimeException
{
	private int code;

	public ComponentException(String message)
	{
		super(message);
	}

	public ComponentException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
