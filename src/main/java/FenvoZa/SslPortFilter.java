package FenvoZa;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The TLS engine of SslConnection: javax.net.ssl.SSLEngine over the connection's socket. It checks the peer's
 * certificate against the configured CA certificates, asks the listener, and reports data and states.
 */
class SslPortFilter implements X509TrustManager
{
	/**
	 * An empty source for wraps that only produce handshake or close records.
	 */
	private static final ByteBuffer NONE = ByteBuffer.allocate(0);
	private final boolean client;
	private final int securityFlags;
	private SocketListener listener;
	private SocketEvents events;
	private boolean verifyPeer, allowPlatformAes, allowWeakDhKeys, reuseSslSession, includeCertChain, logSslPackets,
		debugEnabled, enableRenegotiation;
	private String enabledProtocols = "*", signatureAlgorithms, ecdheCurves, supportedGroups, signatureSchemes, allGroups,
		alpnExtension = "", caCertFilePaths = "", serverCaCerts = "", sslCaCerts = "", hostName = "";
	/**
	 * maxPacketSize caps how many plain bytes send passes to each wrap call.
	 */
	private int maxPacketSize = 65535, preferredDhGroupBits;
	private Certificate certificate;
	private SslOptions options = new SslOptions();
	private final Hashtable<String, Object> negotiated = new Hashtable<String, Object>();
	private SSLEngine engine;
	private InputStream in;
	private OutputStream out;
	private ByteBuffer netIn, appIn;
	/**
	 * Set when check rejects the peer, so that connect rethrows this error (280) rather than the
	 * generic handshake failure (276).
	 */
	private SslException rejected;

	SslPortFilter(boolean client, int securityFlags)
	{
		this.client = client;
		this.securityFlags = securityFlags;
	}

	<T extends SocketListener & SocketEvents> void setCallback(T callback)
	{
		listener = callback;
		events = callback;
	}

	void setVerifyPeer(boolean v) { verifyPeer = v; }
	void setAllowPlatformAes(boolean v) { allowPlatformAes = v; }
	void setAllowWeakDhKeys(boolean v) { allowWeakDhKeys = v; }
	void setReuseSslSession(boolean v) { reuseSslSession = v; }
	void setIncludeCertChain(boolean v) { includeCertChain = v; }
	void setLogSslPackets(boolean v) { logSslPackets = v; }
	void setDebugEnabled(boolean v) { debugEnabled = v; }
	void setEnableRenegotiation(boolean v) { enableRenegotiation = v; }
	void setEnabledProtocols(String v) { enabledProtocols = v; }
	void setSignatureAlgorithms(String v) { signatureAlgorithms = v; }
	void setEcdheCurves(String v) { ecdheCurves = v; }
	void setSupportedGroups(String v) { supportedGroups = v; }
	void setSignatureSchemes(String v) { signatureSchemes = v; }
	void setAllGroups(String v) { allGroups = v; }
	void setAlpnExtension(String v) { alpnExtension = v; }
	void setCaCertFilePaths(String v) { caCertFilePaths = v; }
	void setServerCaCerts(String v) { serverCaCerts = v; }
	void setSslCaCerts(String v) { sslCaCerts = v; }
	void setHostName(String v) { hostName = v; }
	void setMaxPacketSize(int v) { maxPacketSize = v; }
	void setPreferredDhGroupBits(int v) { preferredDhGroupBits = v; }
	void setClientCertificate(Certificate v) { certificate = v; }
	void setSslOptions(SslOptions v) { options = v; }

	String getSelectedAlpn()
	{
		String p = engine == null ? null : engine.getApplicationProtocol();
		return p == null ? "" : p;
	}

	Hashtable<String, Object> getNegotiatedParams()
	{
		return negotiated;
	}

	/** Runs the handshake on the connection's socket, then reads the peer's data on a thread of its own. */
	void connect(SslConnection connection)
	{
		try
		{
			Socket socket = connection.getSocket();
			in = socket.getInputStream();
			out = socket.getOutputStream();
			SSLContext context = SSLContext.getInstance("TLS");
			// This object is the trust manager, so every peer chain goes through check.
			context.init(keyManagers(), new TrustManager[] { this }, null);
			// Endpoint identification needs the peer's host and port, so they are passed when a
			// host name is set.
			engine = hostName.isEmpty() ? context.createSSLEngine() : context.createSSLEngine(hostName, socket.getPort());
			engine.setUseClientMode(client);
			SSLParameters params = engine.getSSLParameters();
			// A server demands a client certificate only when peer verification is on.
			if (!client && verifyPeer)
				params.setNeedClientAuth(true);
			// HTTPS identification matches the server certificate against hostName, so it is
			// skipped when no host name is set.
			if (client && verifyPeer && !hostName.isEmpty())
				params.setEndpointIdentificationAlgorithm("HTTPS");
			// "*" keeps the engine's default protocols.
			if (!"*".equals(enabledProtocols))
				params.setProtocols(protocols());
			if (!alpnExtension.isEmpty())
				params.setApplicationProtocols(Bytes.split(alpnExtension, ",", true, false));
			if (options != null && options.cipherSuites != null)
				params.setCipherSuites(options.cipherSuites);
			engine.setSSLParameters(params);
			// netIn starts flipped and empty, so the first unwrap reports underflow and fill reads
			// from the socket.
			netIn = (ByteBuffer) ByteBuffer.allocate(engine.getSession().getPacketBufferSize()).flip();
			appIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
			events.onConnect();
			engine.beginHandshake();
			handshake();
			negotiated.put("SSLNegotiatedVersion", engine.getSession().getProtocol());
			negotiated.put("SSLNegotiatedCipherSuite", engine.getSession().getCipherSuite());
			log(true, "Handshake done: " + negotiated);
			events.onDisconnect(false);
		}
		catch (Exception e)
		{
			// A certificate rejection keeps its own error instead of the wrapped exception.
			SslException error = rejected != null ? rejected
					: new SslException(e, 276, "SSL handshake failed: " + ProtocolException.describe(e));
			events.onError(error);
			throw error;
		}
		// The reader starts only after a handshake that did not throw.
		Thread reader = new Thread(this::readLoop, "SslPortFilter reader");
		// A daemon thread, so an open connection does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	private String[] protocols()
	{
		String[] names = Bytes.split(enabledProtocols, ",", true, false);
		for (int i = 0; i < names.length; i++)
		{
			// Normalizes the name, for example "tlsv1.2" becomes "TLSV1.2", then "TLS1.2", then
			// "TLSv1.2"; note that every V is dropped first.
			String n = names[i].toUpperCase().replace("V", "");
			names[i] = n.substring(0, 3) + "v" + n.substring(3);
		}
		return names;
	}

	private KeyManager[] keyManagers() throws Exception
	{
		if (certificate == null)
			return null;
		// The store exists only in memory; the fixed password just has to match between
		// setKeyEntry and kmf.init.
		char[] pw = "key".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// Without includeCertChain, only the leaf certificate is presented.
		X509Certificate[] chain = includeCertChain ? certificate.chain : new X509Certificate[] { certificate.chain[0] };
		ks.setKeyEntry("key", certificate.key, pw, chain);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		return kmf.getKeyManagers();
	}

	private void handshake() throws IOException
	{
		HandshakeStatus hs;
		while ((hs = engine.getHandshakeStatus()) != HandshakeStatus.NOT_HANDSHAKING && hs != HandshakeStatus.FINISHED)
		{
			log(false, "Handshake step: " + hs);
			if (hs == HandshakeStatus.NEED_WRAP)
				wrap(NONE);
			else if (hs == HandshakeStatus.NEED_TASK)
				runTasks();
			else if (!unwrap())
				throw new SSLException("The connection was closed during the handshake.");
		}
	}

	private void runTasks()
	{
		Runnable task;
		while ((task = engine.getDelegatedTask()) != null)
			task.run();
	}

	/**
	 * Synchronized so that records from send and the reader thread's replies never interleave on
	 * the socket.
	 */
	private synchronized void wrap(ByteBuffer src) throws IOException
	{
		// Runs at least once even for an empty src, because handshake and close records come from
		// wrapping nothing.
		do
		{
			ByteBuffer net = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
			SSLEngineResult r = engine.wrap(src, net);
			runTasks();
			out.write(net.array(), 0, net.position());
			log(true, "Sent " + net.position() + " bytes of TLS records.");
			// Once the engine is closed it produces nothing more, so stop even if src has data
			// left.
			if (r.getStatus() == SSLEngineResult.Status.CLOSED)
				break;
		}
		while (src.hasRemaining());
		out.flush();
	}

	/** Unwraps records until one gives a result; false at the end of the stream or of the TLS session. */
	private boolean unwrap() throws IOException
	{
		while (true)
		{
			SSLEngineResult r = engine.unwrap(netIn, appIn);
			runTasks();
			switch (r.getStatus())
			{
				case BUFFER_OVERFLOW:
					// On overflow, grow appIn by one application-buffer size, keeping the bytes
					// already in it.
					appIn = ByteBuffer.allocate(appIn.capacity() + engine.getSession().getApplicationBufferSize())
							.put((ByteBuffer) appIn.flip());
					break;
				case BUFFER_UNDERFLOW:
					if (!fill())
						return false;
					break;
				default:
					// Any other status hands over the decrypted bytes (or an empty notice) and
					// clears appIn; only OK keeps the caller reading.
					appIn.flip();
					if (appIn.hasRemaining())
						listener.receiveData(appIn.array(), 0, appIn.limit());
					else
						listener.onEmptyData(Defaults.EMPTY_BYTES);
					appIn.clear();
					return r.getStatus() == SSLEngineResult.Status.OK;
			}
		}
	}

	private boolean fill() throws IOException
	{
		// compact moves the unread bytes to the front and readies the buffer for writing.
		netIn.compact();
		// When the buffer is full of unread bytes, double it: a full 100-byte buffer becomes 200
		// bytes.
		if (!netIn.hasRemaining())
			netIn = ByteBuffer.allocate(netIn.capacity() * 2).put((ByteBuffer) netIn.flip());
		int n = in.read(netIn.array(), netIn.position(), netIn.remaining());
		// read returns -1 at the end of the stream, and max keeps the position from moving back;
		// the flip readies the buffer for unwrap again.
		netIn.position(netIn.position() + Math.max(n, 0)).flip();
		log(true, "Received " + n + " bytes of TLS records.");
		// Both 0 and -1 count as no more data.
		return n > 0;
	}

	private void readLoop()
	{
		try
		{
			// A read can leave the engine needing to send a reply, such as an answer to a close or
			// a handshake message.
			while (unwrap())
				if (engine.getHandshakeStatus() == HandshakeStatus.NEED_WRAP)
					wrap(NONE);
		}
		catch (IOException | RuntimeException e)
		{
			// A failure after this side closed its outbound is not reported as an error.
			if (!engine.isOutboundDone())
				events.onError(new SslException(e, 284, "Error reading TLS data: " + ProtocolException.describe(e)));
		}
		// Runs whether the loop ended normally or with an error.
		events.onClose();
	}

	void send(byte[] data, int offset, int length)
	{
		send(data, offset, length, 0);
	}

	/** Sends data in records of at most the maximum packet size; flag 1 closes the session after it. */
	void send(byte[] data, int offset, int length, int flags)
	{
		try
		{
			// Splits the data into chunks: 150000 bytes at 65535 give wraps of 65535, 65535 and
			// 18930 bytes; a length of 0 writes nothing.
			for (int i = 0; i < length; i += maxPacketSize)
				wrap(ByteBuffer.wrap(data, offset + i, Math.min(maxPacketSize, length - i)));
			// 23 is the TLS application-data record type; the listener hears of it after all the
			// data is written.
			listener.receiveRecord(data, offset, length, 23, flags);
			if ((flags & 1) != 0)
			{
				// Flag bit 1: closeOutbound, then wrap(NONE), sends the close record.
				engine.closeOutbound();
				wrap(NONE);
			}
		}
		catch (IOException e)
		{
			throw new SslException(e, 283, "Error writing TLS data: " + ProtocolException.describe(e));
		}
	}

	private void log(boolean packet, String message)
	{
		// Packet messages appear with logSslPackets or debugEnabled; all others appear only with
		// debugEnabled.
		if (debugEnabled || packet && logSslPackets)
			listener.onStatusMessage(message);
	}

	// ---- certificate checks -----------------------------------------------------------------------

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		check(chain, authType, false);
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		check(chain, authType, true);
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		// An empty list, so no CA names are suggested to the peer.
		return new X509Certificate[0];
	}

	private void check(X509Certificate[] chain, String authType, boolean clientCert) throws CertificateException
	{
		negotiated.put("SSLNegotiatedKeyExchange", authType);
		// A one-element array so that the listener can change the decision.
		boolean[] accept = { true };
		String reason = "";
		try
		{
			X509TrustManager trust = trustManager();
			if (clientCert)
				trust.checkClientTrusted(chain, authType);
			else
				trust.checkServerTrusted(chain, authType);
		}
		catch (Exception e)
		{
			accept[0] = false;
			reason = ProtocolException.describe(e);
		}
		// chain[0] is the peer's own certificate.
		X509Certificate leaf = chain[0];
		boolean trusted = accept[0];
		// The listener gets the DER bytes, the subject CN, the issuer CN and the subject OU, and
		// may set accept either way.
		listener.verifyCertificate(leaf.getEncoded(), rdn(leaf.getSubjectX500Principal().getName(), "CN"),
			rdn(leaf.getIssuerX500Principal().getName(), "CN"), rdn(leaf.getSubjectX500Principal().getName(), "OU"), accept);
		// With verifyPeer on, any final false rejects; with it off, only a trusted chain that the
		// listener set to false is rejected, and an untrusted chain passes.
		if ((verifyPeer || trusted) && !accept[0]) // with verification off, a listener's rejection still stops it
		{
			rejected = new SslException(280, "The peer certificate was rejected: " + reason);
			throw new CertificateException(rejected.getMessage());
		}
	}

	private static String rdn(String dn, String type)
	{
		try
		{
			// Returns the value of the first RDN of that type in getRdns order, for example "a"
			// for CN in "CN=a,O=b"; a missing type gives "".
			for (Rdn r : new LdapName(dn).getRdns())
				if (r.getType().equalsIgnoreCase(type))
					return String.valueOf(r.getValue());
		}
		catch (Exception e)
		{
			// not a parsable name: no such part
		}
		return "";
	}

	/** Trusts SSLCACerts, SSLServerCACerts and the first CA file found, or the JDK's CA certificates if none. */
	private X509TrustManager trustManager() throws Exception
	{
		List<java.security.cert.Certificate> cas = new ArrayList<java.security.cert.Certificate>();
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		// Inline text counts only if it contains a PEM "-----BEGIN" marker.
		for (String pem : new String[] { sslCaCerts, serverCaCerts })
			if (pem != null && pem.contains("-----BEGIN"))
				cas.addAll(cf.generateCertificates(new ByteArrayInputStream(Bytes.toBytes(pem))));
		// Files are read only while the list is still empty: inline certificates win, and
		// otherwise the first file that yields certificates ends the search.
		for (String path : Bytes.split(caCertFilePaths, ";", true, false))
			if (cas.isEmpty() && new File(path).isFile())
				cas.addAll(cf.generateCertificates(new ByteArrayInputStream(Files.readAllBytes(new File(path).toPath()))));
		// ks stays null when nothing was found, and tmf.init(null) then uses the JDK's default CA
		// store.
		KeyStore ks = null;
		if (!cas.isEmpty())
		{
			ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			for (int i = 0; i < cas.size(); i++)
				ks.setCertificateEntry("ca" + i, cas.get(i));
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		return (X509TrustManager) tmf.getTrustManagers()[0];
	}
}
