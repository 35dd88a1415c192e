package FenvoZa;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

/// One socket of a relay: a thread reads it in chunks and hands what it reads to the service.
abstract class ChannelHandler implements Runnable
{
    protected final RelayService service;
    protected final Socket socket;
    protected final String key;
    protected final int chunkSize;
    protected String peer;

    protected ChannelHandler(RelayService service, Socket socket, int chunkSize, String key)
    {
        this.service = service;
        this.socket = socket;
        this.chunkSize = chunkSize;
        this.key = key;
    }

    public void run()
    {
        byte[] buf = new byte[chunkSize];
        try
        {
            InputStream in = socket.getInputStream();
            int n;
            while((n = in.read(buf)) > 0)
                service.received(this, Arrays.copyOf(buf, n));
        }
        catch(IOException e) { }
        service.closed(this);
    }
}
