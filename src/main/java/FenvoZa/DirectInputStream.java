package FenvoZa;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Passes the bytes of the wrapped stream through unchanged.
 */
public class DirectInputStream extends FilterInputStream
{
	public DirectInputStream(InputStream in)
	{
		super(in);
	}
}
