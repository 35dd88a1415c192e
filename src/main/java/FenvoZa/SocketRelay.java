package FenvoZa;

import java.net.Socket;

class SocketRelay extends RelayService
{
    private RelayConnection connection = null;
    
    private boolean forwarding = false;

    public SocketRelay(RelayConnection conn, Object logger)
    {
        super(conn, logger);
        this.connection = conn;

        setChunked(true);
        setChunkSize(65536);
    }

    public void setForwarding(boolean enable)
    {
        forwarding = enable;
    }
    
    public boolean isForwarding()
    {
        return forwarding;
    }

    public void connect(String host, int port) throws ProtocolException
    {
        // Disconnect first
        reset();

        prepare();
        
        // Set the target host
        if(!Bytes.isNullOrEmpty(host))
        {
            setTargetHost(host);
        }
        setTargetPort(port);

        // Configure and start the socks service
        setServiceEnabled(true);
        setConfigured(true);
        
        setPipeForwarding(true);
    }

    public void reset() throws ProtocolException
    {
        forwarding = false;
        // Disable pipe forwarding
        setPipeForwarding(false);
        // Close the socks channel
        closeChannel(false, false);

        // Wait until the socks service is shutdown
        while(!isServiceStopped())
        {
            connection.refresh();
            pause(20);
        }

        // Clear the socks config
        setConfigured(false);
    }

    public void logMessage(String type, String level, String msg)
    {
        connection.log(type, level, msg);
    }

    @Override
    protected ChannelHandler createHandler(Socket sck, String tcpKey)
    {
        return new RelayChannel(this, sck, channelConfig, tcpKey);
    }

    @Override
    protected void onClose(Object tag)
    {
        RelayChannel tracker = (RelayChannel)tag;
        synchronized(tracker.getLock())
        {
            tracker.close(true, false);
        }
    }

    @Override
    protected void onData(String key, byte[] data, boolean acked)
    {
        // Forward the message only when forwarding is enabled
        if(forwarding)
        {
            RelayChannel dst = lookupChannel(key);
            
            dst.send(data, acked);
        }
    }

    @Override
    protected boolean isRelay()
    {
        return true;
    }

    @Override
    protected void onRetransmit(String key, int retransmit, boolean[] drop)
    {
        // Drop always
        drop[0] = true;
    }

    private RelayChannel lookupChannel(Object key)
    {
        return (RelayChannel)getChannel(key);
    }
}
