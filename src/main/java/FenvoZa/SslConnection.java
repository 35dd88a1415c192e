/*
 * Holds the settings for a TLS session, creates the SslPortFilter that runs it, and relays the
 * filter's callbacks to an optional SslEventListener. Defaults come from initDefaults and the
 * field initializers, and can be changed through the setters or by name through getOrSetProperty.
 * connect creates the filter on first use, copies every current setting into it, and then
 * connects, so settings must be in place before connect. Sending before connect throws, because no
 * filter exists yet. Callbacks from the filter arrive through the SocketListener and SocketEvents
 * methods and are mapped onto listener calls, while inHandshake records whether a handshake is in
 * progress.
 */
package FenvoZa;

import java.util.Hashtable;

public class SslConnection extends BaseConnection implements SocketListener, SocketEvents {
    /**
     * Port filter that does the TLS work; null until the first connect and reused by every later
     * connect, so the client flag and security flags given to its constructor are fixed once it
     * exists.
     */
    private SslPortFilter client;
    private boolean       clientMode;
    private String        enabledProtocols;
    private String        signatureAlgorithms;
    private String        ecdheCurves;
    private String        supportedGroups;
    private String        signatureSchemes;
    private String        allGroups;
    private int           maxPacketSize;
    private Certificate   clientCertificate;
    private Certificate   trustStore;
    private boolean       inHandshake;

    /**
     * Receiver for forwarded callbacks; it stays null when the constructor's listener argument is
     * not an SslEventListener, and then every callback is dropped.
     */
    private SslEventListener listener = null;
    private boolean allowPlatformAes = true;
    private boolean allowWeakDhKeys = false;
    private boolean reuseSslSession = false;
    private boolean includeCertChain = false;
    private boolean logSslPackets = false;
    private boolean debugEnabled = false;
    private boolean enableRenegotiation = true; 
    private int preferredDhGroupBits = 2048;
    private int sslSecurityFlags = 0;
    private String alpnExtension = "";
    /**
     * Semicolon-separated list of CA bundle file paths handed to the filter; the CACertFilePaths
     * property reads or replaces it.
     */
    private String caCertFilePaths = "/etc/ssl/ca-bundle.pem;/etc/pki/tls/certs/ca-bundle.crt;" +
                                     "/etc/ssl/certs/ca-certificates.crt;/etc/pki/tls/cacert.pem";
    private String serverCaCerts = "";
    private SslOptions sslOptions = new SslOptions();
    private String sslCaCerts = "";
    private String hostName = "";
    /**
     * SSLConnection constructor
     * 
     * @param listener Listener
     * @param cfg Configuration information
     */
    public SslConnection(Object listener, Object cfg) {
        super(cfg);

        if (listener instanceof SslEventListener)
            this.listener = (SslEventListener) listener;

        initDefaults();
    }

    /**
     * Set the flag passed to the port filter when it is created.
     * 
     * @param client Client flag
     */
    public void setClient(boolean client) {
        this.clientMode = client;
    }

    /**
     * Set the verify peer flag passed to the port filter.
     * 
     * @param verifyPeer Verify peer flag
     */
    public void setVerifyPeer(boolean verifyPeer) {
        this.verifyPeer = verifyPeer;
    }
    private boolean verifyPeer;

    /**
     * Set list of enabled SSL/TLS protocol versions
     * 
     * @param enabledProtocols String denoting the enabledProtocols
     */
    public void setEnabledProtocols(String enabledProtocols) {
        this.enabledProtocols = enabledProtocols;
    }

    /**
     * Set the list of signature algorithms supported. This property is set with comma-separated
     * list of supported hash & signature algorithms verbose names.
     *
     * @param algorithms List of signature algorithms supported
     */
    public void setSignatureAlgorithms(String algorithms) {
        signatureAlgorithms = algorithms;
    }

    /**
     * Set the list of supported ECDHE elliptic curves. This property is set with comma-separated
     * list of supported curves verbose names.
     * 
     * @param curves List of supported curves
     */
    public void setEcdheCurves(String curves) {
        ecdheCurves = curves;
    }

    /** Set the supported groups as a comma-separated list. */
    public void setSupportedGroups(String groups) {
        supportedGroups = groups;
    }

    /** Set the signature schemes as a comma-separated list. */
    public void setSignatureSchemes(String schemes) {
        signatureSchemes = schemes;
    }

    /** Set all the groups available for key exchange. */
    public void setAllGroups(String groups) {
        allGroups = groups;
    }

    /**
     * Set client packet size.
     * 
     * @param maxPacketSize Maximum packet size.
     */
    public void setMaxPacketSize(int maxPacketSize) {
        this.maxPacketSize = maxPacketSize;
    }

    /**
     * Set the client's certificate
     * 
     * @param cert the client's certificate
     */
    public void setClientCertificate(Certificate cert) {
        clientCertificate = cert;
    }

    /**
     * Initialize class field
     * 
     */
    public void initDefaults() {
        // Resets only the fields set here; the property-backed flags, sslOptions and any existing
        // port filter keep their values, and a reset reaches the filter only on the next connect.
        clientMode = true;
        verifyPeer = false;
        enabledProtocols = "*";
        signatureAlgorithms = "sha512-ecdsa,sha512-rsa,sha512-dsa," +
                              "sha384-ecdsa,sha384-rsa,sha384-dsa,sha256-ecdsa,sha256-rsa,sha256-dsa," +
                              "sha224-ecdsa,sha224-rsa,sha224-dsa,sha1-ecdsa,sha1-rsa,sha1-dsa";
        ecdheCurves = "ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1";
        supportedGroups = "ecdhe_x25519,ecdhe_secp256r1,ecdhe_secp384r1,ffdhe_2048,ffdhe_3072";
        signatureSchemes =
            "rsa_pss_sha256,rsa_pss_sha384,rsa_pss_sha512,rsa_pkcs1_sha256,rsa_pkcs1_sha384," +
            "rsa_pkcs1_sha512,ecdsa_secp256r1_sha256,ecdsa_secp384r1_sha384," +
            "ecdsa_secp521r1_sha512,ed25519,ed448";
        allGroups = 
            "ecdhe_x25519,ecdhe_x448,ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1,ffdhe_2048,ffdhe_3072,ffdhe_4096," + 
            "ffdhe_6144,ffdhe_8192,x25519_mlkem_768,secp256r1_mlkem_768,secp384r1_mlkem_1024,mlkem_512,mlkem_768," + 
            "mlkem_1024";
        maxPacketSize = 65535;

        inHandshake = false;
        clientCertificate = null;
        trustStore = null;
    }

    // ---------------------------------------------------------------------------------------------
    public void connect() {
        // Settings are copied into the filter at this point, so setter or property changes made
        // after connect take effect only on the next connect.
        applyConfiguration();
        client.connect(this);
    }

    public void sendPacketWithFlags(byte[] packet, int offset, int len, int flags) {
        // Throws a ProtocolException while connect has not yet created the filter; the same check
        // guards sendPacket.
        checkInitialized();
        client.send(packet, offset, len, flags);
    }

    public void sendPacket(byte[] packet, int offset, int len) {
        checkInitialized();
        client.send(packet, offset, len);
    }

    /**
     * Get or Set property
     * 
     * @param prop Specified property
     * @return the property value for a get, otherwise an empty string
     */
    @Override
    protected String getOrSetProperty(Property prop) throws ProtocolException {
        // On a get, each branch returns the current value as a string; on a set, it parses and
        // stores the value and then falls through to return an empty string. Example: with the
        // defaults, a get of PreferredDHGroupBits returns "2048".
        if (prop.matches ("AllowPlatformAES")) {
            if (prop.isGet())
                return(allowPlatformAes + "");

            allowPlatformAes = prop.readBoolean();
        }
        else if (prop.matches ("AllowWeakDHKeys")) {
            if (prop.isGet())
                return(allowWeakDhKeys + "");

            allowWeakDhKeys = prop.readBoolean();
        }
        else if (prop.matches ("ReuseSSLSession")) {
            if (prop.isGet())
                return(reuseSslSession + "");
            reuseSslSession = prop.readBoolean();
        }
        else if (prop.matches ("SSLIncludeCertChain")) {
            if (prop.isGet())
                return(includeCertChain + "");
            includeCertChain = prop.readBoolean();
        }
        else if (prop.matches ("LogSSLPackets")) {
            if (prop.isGet())
                return(logSslPackets + "");
            logSslPackets = prop.readBoolean();
        }
        else if (prop.matches ("DebugEnabled")) {
            if (prop.isGet())
                return(debugEnabled + "");
            debugEnabled = prop.readBoolean();
        }
        else if (prop.matches ("EnableRenegotiation")) {
            if (prop.isGet())
                return(enableRenegotiation + "");

            enableRenegotiation = prop.readBoolean();
        }
        else if (prop.matches ("PreferredDHGroupBits")) {
            if (prop.isGet())
                return(preferredDhGroupBits + "");
            preferredDhGroupBits = prop.readInt();
        }   
        else if (prop.matches ("SSLSecurityFlags")) {
            if (prop.isGet())
                return(sslSecurityFlags + "");
            sslSecurityFlags = prop.readInt();
        }
        else if (prop.matches ("ALPNExtension")) {
            if (prop.isGet())
                return(alpnExtension);
            alpnExtension = prop.readString();
        }
        else if (prop.matches ("RecvALPNExtension") && prop.isGet()) {
            return((client != null) ? client.getSelectedAlpn() : "");
        }
        else if (prop.matches ("CACertFilePaths")) {
            if (prop.isGet())
                return(caCertFilePaths);
            caCertFilePaths = prop.readString();
        }
        else if (prop.matches ("SSLServerCACerts")) {
            if (prop.isGet())
                return(serverCaCerts);
            serverCaCerts = prop.readString();
        }
        else if (prop.matches ("SSLCACerts")) {
            if (prop.isGet())
                return(sslCaCerts);
            sslCaCerts = prop.readString();
        }
        else if (prop.matches ("HostName")) {
            if (prop.isGet())
                return(hostName);
            hostName = prop.readString();
        }
        else if (prop.matches ("CheckTrustedAuthType") && prop.isGet()) {
            String keyExchange = "";
            if (this.client != null) {
                Hashtable<String,Object> negotiatedParams = client.getNegotiatedParams();
                if(negotiatedParams.containsKey("SSLNegotiatedKeyExchange")) {
                    keyExchange = (String)MapUtil.getValue(negotiatedParams, "SSLNegotiatedKeyExchange");
                }   
            }
            
            return(keyExchange);
        }
        else
            return super.getOrSetProperty(prop);

        // Reached only after one of the branches above has handled a set.
        return "";
    }

    /**
     * Connection check
     * 
     */
    private void checkInitialized() {
        if (client == null)
            throw(new ProtocolException("SSLPortFilter is not Initialized. Please call StartSSL first."));
    }

    /**
     * Create the port filter if needed and pass the settings to it.
     * 
     */
    private void applyConfiguration() {
        if (client == null) {
            // Client mode and security flags are passed only here, when the filter is created.
            client = new SslPortFilter(clientMode, sslSecurityFlags);
            client.setCallback(this);
        }

        // Every call sends all settings again, including unchanged ones, so after a connect the
        // filter matches this object's current fields.
        client.setVerifyPeer(verifyPeer);
        client.setEnabledProtocols(enabledProtocols);
        client.setSignatureAlgorithms(signatureAlgorithms);
        client.setEcdheCurves(this.ecdheCurves);
        client.setSupportedGroups(this.supportedGroups);
        client.setSignatureSchemes(this.signatureSchemes);
        client.setAllGroups(this.allGroups);
        client.setMaxPacketSize(this.maxPacketSize);
        client.setClientCertificate(this.clientCertificate);
        client.setAllowPlatformAes(allowPlatformAes);
        client.setAllowWeakDhKeys(allowWeakDhKeys);
        client.setReuseSslSession(reuseSslSession);
        client.setIncludeCertChain(includeCertChain);
        client.setLogSslPackets(logSslPackets);
        client.setDebugEnabled(debugEnabled);
        client.setEnableRenegotiation(enableRenegotiation); 
        client.setPreferredDhGroupBits(preferredDhGroupBits);
        client.setAlpnExtension(alpnExtension);
        client.setCaCertFilePaths(caCertFilePaths);
        client.setServerCaCerts(serverCaCerts);
        client.setSslOptions(sslOptions);
        client.setSslCaCerts(sslCaCerts);
        client.setHostName(hostName);
    }

    @Override
    public void onAlert(int code, String status)
    {
        if (listener != null)
            listener.onAlert(code, status);
    }

    /**
     * Pass received data to the listener.
     * 
     * @param packet Packet data
     * @param offset Packet offset.
     * @param len Packet length
     */
    public void onDataReceived(byte[] packet, int offset, int len) {
        if (listener != null)
            listener.onDataReceived(packet, offset, len);
    }

    /**
     * Pass written data to the listener.
     * 
     * @param packet Packet data
     * @param offset Packet offset
     * @param len Packet length
     */
    public void onDataWritten(byte[] packet, int offset, int len) {
        if (listener != null)
            listener.onDataWritten(packet, offset, len);
    }

    /**
     * Start Hand shaking
     * 
     */
    public void onHandshakeStart() {
        // The flag changes before the listener is notified, so inHandshake already holds its new
        // value during the listener's callback; onHandshakeEnd follows the same order.
        inHandshake = true;
        if (listener != null) {
            listener.onHandshakeStart();
        }
    }


    /**
     * End Hand shaking
     * 
     */
    public void onHandshakeEnd() {
        inHandshake = false;
        if (listener != null)
            listener.onHandshakeEnd();
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void verifyCertificate(byte[] cert, String subjectCN, String trustedCN, String subjectOU, boolean[] alert) {
        if (listener != null) {
            // When a trust store certificate is held and the peer certificate's bytes equal its
            // encoding, alert[0] is set to true before the listener is asked; an alert that is
            // already true is left as it is. Without a listener no check runs at all.
            if ((trustStore != null) && (alert[0] == false)) {
                byte[] truststore = trustStore.getEncoded();
                if ((truststore.length > 0) && (StringUtil.equalBytes(truststore, cert)))
                    alert[0] = true;
            }

            // Client mode calls the listener's verifyCertificate and server mode its
            // verifyCertificateAlt; both receive the same alert array and may change it.
            if (clientMode)
                listener.verifyCertificate(cert, subjectCN, trustedCN, subjectOU, alert);
            else
                listener.verifyCertificateAlt(cert, subjectCN, trustedCN, subjectOU, alert);
        }
    }

    /**
     * Notifies the user of status messages.
     *
     * @param statusMessage Status Message
     */
    @Override
	public void onStatusMessage(String statusMessage)
	{
		if (listener != null)
			listener.onStatusMessage(statusMessage);
	}

    @Override
    public void onEmptyData(byte[] bytes) {
        // Do nothing
    }

    /**
     * Incoming data goes to the listener, and returning the full length reports every byte as
     * consumed.
     */
    @Override
    public int receiveData(byte[] data, int offset, int length)
        throws ProtocolException {

        onDataReceived(data,offset,length);
        return length;
    }

    @Override
    public void receiveRecord(byte[] data, int offset, int length, int flag1, int flag2)
        throws ProtocolException {

        onDataWritten(data,offset,length);
    }

    @Override
    public void onError(ProtocolException exception) {
        // Errors reach the listener as alerts that carry the exception's code and message.
        onAlert(exception.getCode(), exception.getMessage());
    }

    /**
     * A connect is reported as the start of the handshake and a disconnect as its end; the
     * disconnect flag is not read.
     */
    @Override
    public void onConnect() {
        onHandshakeStart();
    }

    @Override
    public void onDisconnect(boolean disconnect) {
        onHandshakeEnd();
    }

    @Override
    public void onClose() {
        handleClose();
    }
}
