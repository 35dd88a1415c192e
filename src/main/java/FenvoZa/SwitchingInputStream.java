/*
 * Sniffs the start of a stream and then delegates every read to either a SnappyInputStream or a
 * DirectInputStream, both reading one shared buffered wrapper. The choice is made once, in the
 * constructor.
 */
package FenvoZa;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class SwitchingInputStream extends InputStream
{
	private InputStream wrapped = null;
	private int active = 0;
	
	private DirectInputStream primary = null;
	private SnappyInputStream fallback = null;
	
	private boolean ownsStream = false;
	
	// Reads through SnappyInputStream when the stream starts with the Snappy stream identifier, else passes it through.
	public SwitchingInputStream(InputStream stream, boolean ownsStream) throws IOException
	{
		BufferedInputStream in = new BufferedInputStream(stream);
		byte[] head = new byte[SnappyInputStream.SNAPPY_HEADER.length];
		// Marking before the probe lets reset replay the header bytes, so the chosen decoder sees
		// the stream from its first byte.
		in.mark(head.length);
		// A stream shorter than the header cannot match and is read as plain.
		boolean snappy = in.readNBytes(head, 0, head.length) == head.length
				&& Arrays.equals(head, SnappyInputStream.SNAPPY_HEADER);
		in.reset();
		wrapped = in;
		this.ownsStream = ownsStream;
		active = snappy ? 1 : 0;
		if (snappy)
			fallback = new SnappyInputStream(in);
		else
			primary = new DirectInputStream(in);
	}
	
	@Override
	public int read() throws IOException
	{
		if(active == 0)
			return primary.read();
		
		return fallback.read();
	}
	
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		if(active == 0)
			return primary.read(buffer, offset, length);
		
		return fallback.read(buffer, offset, length);
	}
	
	@Override
	public void close()
	{
		// A borrowed stream is left open; an IOException is rethrown as ProtocolException because
		// close declares no checked exception.
		if(ownsStream)
		{
			try
			{
				wrapped.close();
			}
			catch( IOException x)
			{
				throw new ProtocolException(x);
			}
		}
	}
}
