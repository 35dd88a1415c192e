/*
 * Runs a loopback TCP listener whose accept thread wraps each client, and in relay mode a matching
 * outbound connection, in handlers from createHandler, each run on its own daemon thread. The
 * handlers share the channels map by key, and paired ones name each other through peer, so
 * received can forward bytes and closed can tell the other side. Listening starts only from
 * setConfigured, so setServiceEnabled(true) must come first, and disabling closes everything.
 */
package FenvoZa;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/// A TCP relay: it listens on 127.0.0.1 and, for each client that connects, opens a connection to the target.
/// Whatever one side sends is handed to onData under the key of the other side.
abstract class RelayService
{
    /**
     * Set by prepare to the chunk size when chunking is on, else 8192; chunked with the default
     * 65536 gives 65536.
     */
    protected int channelConfig = 65536;
    private final RelayConnection owner;
    private final Map<Object, ChannelHandler> channels = new ConcurrentHashMap<>();
    private boolean chunked, enabled, configured;
    private volatile boolean piping;
    /**
     * count numbers accepted clients for their keys; only the acceptor thread increments it, and
     * prepare resets it.
     */
    private int chunkSize = 65536, targetPort, localPort, count;
    private String targetHost = "127.0.0.1";
    private volatile ServerSocket server;
    private Thread acceptor;

    public RelayService(RelayConnection owner, Object logger)
    {
        this.owner = owner;
    }

    public void setChunked(boolean value) { chunked = value; }
    public void setChunkSize(int value) { chunkSize = value; }
    public void setTargetHost(String value) { targetHost = value; }
    public void setTargetPort(int value) { targetPort = value; }
    public void setLocalPort(int value) { localPort = value; }
    public void setPipeForwarding(boolean value) { piping = value; }

    /// The port the relay listens on (the bound one once it runs).
    public int getLocalPort()
    {
        ServerSocket s = server;
        // With localPort 0 the system picks a free port, and this returns the bound port once the
        // server exists.
        return s != null ? s.getLocalPort() : localPort;
    }

    public void prepare()
    {
        channelConfig = chunked ? chunkSize : 8192;
        count = 0;
    }

    public void setServiceEnabled(boolean value) throws ProtocolException
    {
        enabled = value;
        if(!value)
            closeChannel(false, false);
    }

    /// Once the service is enabled and configured it starts listening.
    public void setConfigured(boolean value) throws ProtocolException
    {
        configured = value;
        // The server != null check keeps a repeated call from opening a second listener.
        if(!enabled || !configured || server != null)
            return;
        try
        {
            // Backlog 50, bound to the loopback address, so only local clients can connect.
            final ServerSocket ss = new ServerSocket(localPort, 50, InetAddress.getLoopbackAddress());
            server = ss;
            acceptor = new Thread(() -> accept(ss), "relay");
            // A daemon thread does not keep the JVM running once other threads end.
            acceptor.setDaemon(true);
            acceptor.start();
        }
        catch(IOException e)
        {
            throw new ProtocolException(305, "Could not start the relay: " + e.getMessage());
        }
    }

    private void accept(ServerSocket ss)
    {
        // closeChannel closes the server, which makes accept throw; the exception is ignored and
        // this check then ends the loop.
        while(!ss.isClosed())
        {
            try
            {
                Socket client = ss.accept();
                // Keys run c1, c2 and so on; the target side of client c1 is c1t.
                String key = "c" + (++count);
                ChannelHandler c = createHandler(client, key);
                channels.put(key, c);
                if(isRelay())
                {
                    try
                    {
                        ChannelHandler t = createHandler(new Socket(targetHost, targetPort), key + "t");
                        channels.put(t.key, t);
                        // Peers are linked before either handler thread starts, so the first data
                        // received can already be forwarded.
                        c.peer = t.key;
                        t.peer = key;
                        start(t);
                    }
                    catch(IOException e)
                    {
                        owner.log("Error", "1", "Could not connect to " + targetHost + ":" + targetPort + ": "
                                + e.getMessage());
                        client.close();
                    }
                }
                start(c);
            }
            catch(IOException e) { }
        }
    }

    private void start(ChannelHandler c)
    {
        Thread t = new Thread(c, "relay-" + c.key);
        t.setDaemon(true);
        t.start();
    }

    void received(ChannelHandler from, byte[] data)
    {
        // Bytes are dropped unless pipe forwarding is on and the channel has a peer. They go out
        // under the peer's key, so data from c1 is handed on as c1t.
        if(piping && from.peer != null)
            onData(from.peer, data, false);
    }

    void closed(ChannelHandler ch)
    {
        // Removing this entry first means the peer's own close later finds it gone and does not
        // call onClose back.
        channels.remove(ch.key);
        ChannelHandler p = ch.peer == null ? null : channels.get(ch.peer);
        if(p != null)
            onClose(p);
        try
        {
            ch.socket.close();
        }
        catch(IOException e) { }
    }

    /// Stops listening and closes every relayed socket.
    public void closeChannel(boolean graceful, boolean abort)
    {
        ServerSocket s = server;
        // Clearing the field before closing lets getLocalPort and isServiceStopped see the stop at
        // once.
        server = null;
        try
        {
            if(s != null)
                s.close();
        }
        catch(IOException e) { }
        // Only RelayChannel handlers are closed with the given flags before the map is cleared.
        for(ChannelHandler c : channels.values())
            if(c instanceof RelayChannel)
                ((RelayChannel)c).close(graceful, abort);
        channels.clear();
    }

    public boolean isServiceStopped()
    {
        // Stopped needs both no server and no live acceptor thread; an acceptor that was never
        // created counts as stopped.
        return server == null && (acceptor == null || !acceptor.isAlive());
    }

    public void pause(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch(InterruptedException e)
        {
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    public Object getChannel(Object key)
    {
        return channels.get(key);
    }

    protected abstract ChannelHandler createHandler(Socket socket, String key);

    protected abstract void onClose(Object tag);

    protected abstract void onData(String key, byte[] data, boolean acked);

    /**
     * False by default, so clients are accepted without opening a target connection.
     */
    protected boolean isRelay()
    {
        return false;
    }

    protected void onRetransmit(String key, int retransmit, boolean[] drop) { }
}
