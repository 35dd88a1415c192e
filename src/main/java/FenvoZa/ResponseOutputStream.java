package FenvoZa;

import java.io.IOException;
import java.io.OutputStream;

public abstract class ResponseOutputStream extends OutputStream
{
	/**
	 * Completes the stream; does nothing by default.
	 * 
	 * @throws IOException
	 */
	public void finish() throws IOException {}
}
