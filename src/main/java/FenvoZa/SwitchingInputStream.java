package FenvoZa;

import java.io.IOException;
import java.io.InputStream;

public class SwitchingInputStream extends InputStream
{
	private InputStream wrapped = null;
	private int active = 0;
	
	private DirectInputStream primary = null;
	private SnappyInputStream fallback = null;
	
	private boolean ownsStream = false;
	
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
