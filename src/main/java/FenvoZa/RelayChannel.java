/*
 * Writes data to a relay socket under a per-channel lock. Failed writes are retried, and the
 * socket is closed when the retries run out or the service asks for the channel to be dropped.
 */
package FenvoZa;

import java.io.IOException;
import java.net.Socket;

/// A relay socket that data can be sent to.
class RelayChannel extends ChannelHandler
{
    /**
     * Returned by getLock, so a caller can hold it across several sends and keep other threads'
     * writes from interleaving with them.
     */
    private final Object lock = new Object();

    public RelayChannel(RelayService service, Socket socket, int chunkSize, String key)
    {
        super(service, socket, chunkSize, key);
    }

    public Object getLock()
    {
        return lock;
    }

    public void send(byte[] data, boolean acked)
    {
        synchronized(lock)
        {
            // At most three writes: each IOException reports the attempt number to the service.
            // Failures on attempts 1 and 2 retry, while a third failure, or drop[0] set to true by
            // onRetransmit, closes the socket with a reset.
            for(int attempt = 1; ; attempt++)
            {
                try
                {
                    socket.getOutputStream().write(data);
                    socket.getOutputStream().flush();
                    return;
                }
                catch(IOException e)
                {
                    // The one-element array lets onRetransmit hand a drop decision back to this
                    // loop.
                    boolean[] drop = {false};
                    service.onRetransmit(key, attempt, drop);
                    if(drop[0] || attempt >= 3)
                    {
                        close(false, true);
                        return;
                    }
                }
            }
        }
    }

    /// Closes the socket; graceful first sends what is buffered, abort resets the connection.
    public void close(boolean graceful, boolean abort)
    {
        try
        {
            // abort wins over graceful, and linger 0 makes close reset the connection; errors
            // while closing are ignored.
            if(abort)
                socket.setSoLinger(true, 0);
            else if(graceful && !socket.isClosed())
                socket.getOutputStream().flush();
            socket.close();
        }
        catch(IOException e) { }
    }
}
