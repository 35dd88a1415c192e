/*
 * An IOException that carries only a message and can be caught as one.
 */
package FenvoZa;

import java.io.IOException;

public class StreamIOException extends IOException
{
	public StreamIOException(String message)
	{
		super(message);
	}
}
