/*
 * Holds SSH settings set one by one and applies them to a server session when attach receives it,
 * after the base class has attached it. String settings left empty and numbers at zero or below
 * are skipped, so the session keeps its own values for those. The signature list is set
 * unconditionally, even from an empty array. config handles the LogDebug entry itself and passes
 * every other entry to the base class.
 */
package FenvoZa;

import java.net.Socket;
import java.security.KeyPair;
import java.time.Duration;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.session.AbstractServerSession;
import org.apache.sshd.server.session.ServerSession;

/// An SSH connection of the server: the SSH settings copied from the server are applied to its session.
public class SshServerConnection extends ServerConnection
{
	/**
	 * Typed Object, but attach applies it only when it is a KeyPair; any other value is ignored
	 * there.
	 */
	private Object certificate;
	/**
	 * Name lists in the comma-separated form the session's NameList setters take; an empty string
	 * means the setting is not applied.
	 */
	private String compression = "", encryption = "", keyExchange = "", mac = "", hostKeyAlgorithms = "";
	private String authMethods = "", banner = "", keyboardInteractivePrompts = "", identification = "";
	private String[] publicKeyAlgorithms = new String[0];
	/**
	 * timeout and keepAliveInterval are seconds (attach wraps them in Duration.ofSeconds); a value
	 * of zero or below leaves the session's setting untouched.
	 */
	private int timeout, maxAuthAttempts, keepAliveInterval, maxPacketSize, windowSize;
	protected boolean logDebug;

	public SshServerConnection(Socket socket, String id)
	{
		super(socket, id);
	}

	public void setCertificate(Object value) { certificate = value; }
	public void setCompressionAlgorithms(String value) { compression = value; }
	public void setEncryptionAlgorithms(String value) { encryption = value; }
	public void setKeyExchangeAlgorithms(String value) { keyExchange = value; }
	public void setMacAlgorithms(String value) { mac = value; }
	public void setHostKeyAlgorithms(String value) { hostKeyAlgorithms = value; }
	public void setPublicKeyAlgorithms(String[] value) { publicKeyAlgorithms = value; }
	public void setAuthMethods(String value) { authMethods = value; }
	public void setTimeout(int value) { timeout = value; }
	public void setMaxAuthAttempts(int value) { maxAuthAttempts = value; }
	public void setKeepAliveInterval(int value) { keepAliveInterval = value; }
	public void setBanner(String value) { banner = value; }
	public void setKeyboardInteractivePrompts(String value) { keyboardInteractivePrompts = value; }
	public void setMaxPacketSize(int value) { maxPacketSize = value; }
	public void setServerIdentification(String value) { identification = value; }
	public void setWindowSize(int value) { windowSize = value; }

	public String getAuthMethods()
	{
		return authMethods;
	}

	@Override
	protected String config(ConfigEntry ce)
	{
		// Only LogDebug is answered here; any other entry goes to the base class unchanged.
		if(!ce.is("LogDebug"))
			return super.config(ce);
		// A get answers "true" or "false" through string concatenation; a set answers an empty
		// string.
		if(ce.isGet())
			return "" + logDebug;
		logDebug = ce.getBoolValue();
		return "";
	}

	@Override
	void attach(ServerSession s)
	{
		// The base class attaches first, so the settings below are applied on top of whatever it
		// configured.
		super.attach(s);
		// KeyPairProvider.wrap builds a provider holding just this pair, so the session offers it
		// as its host key.
		if(certificate instanceof KeyPair)
			((AbstractServerSession)s).setKeyPairProvider(KeyPairProvider.wrap((KeyPair)certificate));
		s.setSignatureFactoriesNameList(String.join(",", publicKeyAlgorithms));
		if(!encryption.isEmpty())
			s.setCipherFactoriesNameList(encryption);
		if(!mac.isEmpty())
			s.setMacFactoriesNameList(mac);
		if(!compression.isEmpty())
			s.setCompressionFactoriesNameList(compression);
		// The names are parsed into DH factories, and ServerBuilder.DH2KEX turns each into a
		// server key exchange factory.
		if(!keyExchange.isEmpty())
			s.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
				BuiltinDHFactories.parseDHFactoriesList(keyExchange).getParsedFactories(), ServerBuilder.DH2KEX));
		// For example, timeout 30 sets an authentication timeout of 30 seconds.
		if(timeout > 0)
			CoreModuleProperties.AUTH_TIMEOUT.set(s, Duration.ofSeconds(timeout));
		if(maxAuthAttempts > 0)
			CoreModuleProperties.MAX_AUTH_REQUESTS.set(s, maxAuthAttempts);
		if(keepAliveInterval > 0)
			CoreModuleProperties.HEARTBEAT_INTERVAL.set(s, Duration.ofSeconds(keepAliveInterval));
		if(!banner.isEmpty())
			CoreModuleProperties.WELCOME_BANNER.set(s, banner);
		if(!keyboardInteractivePrompts.isEmpty())
			CoreModuleProperties.KB_SERVER_INTERACTIVE_PROMPT.set(s, keyboardInteractivePrompts);
		// Widened to long because these properties hold long values.
		if(maxPacketSize > 0)
			CoreModuleProperties.MAX_PACKET_SIZE.set(s, (long)maxPacketSize);
		if(windowSize > 0)
			CoreModuleProperties.WINDOW_SIZE.set(s, (long)windowSize);
		if(!identification.isEmpty())
			CoreModuleProperties.SERVER_IDENTIFICATION.set(s, identification);
	}
}
