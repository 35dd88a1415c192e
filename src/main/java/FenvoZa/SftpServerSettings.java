/*
 * Runs an SFTP service on top of the SSH server base. It holds server-wide SFTP defaults and
 * copies them, with the SSH settings, into each SftpServerConnection as createConnection builds
 * it. It answers per-connection config keys by looking the connection up by key. Incoming SSH
 * requests are filtered so that only the ssh-userauth service, session channels and the sftp
 * subsystem are accepted. File, directory, attribute, log and status callbacks forward to an
 * optional SftpServerListener, taken from the parent in the constructor or from setEventListener.
 * When no listener is set, these callbacks do nothing and leave their out-arrays as the caller
 * filled them.
 */
package FenvoZa;

import java.net.Socket;

public class SftpServerSettings extends SshServer
{
	/**
	 * Null unless the parent or a later setEventListener argument implements SftpServerListener;
	 * every fire call in this class checks it first.
	 */
	private SftpServerListener eventListener;

	public SftpServerSettings(Object parent, Object parentErrorLog)
	{
		super(parent, parentErrorLog);

		// If the parent object is of type SftpServerListener, then let this object 
		// retain a copy of it.
		if (parent instanceof SftpServerListener)
			this.eventListener = (SftpServerListener)parent;
		

		// initDefaults runs after the listener is captured and writes protocolVersion,
		// rootDirectory and serverEol again, so construction and reset end with the same values.
		initDefaults();
	}

	private void initDefaults()
	{
		this.protocolVersion = 3;
		this.rootDirectory = "";
		this.serverEol = "\r\n";

		// 256*1024 = 262144 bytes for each of the read and write buffers.
		this.setReadBufferSize(256*1024);
		this.setWriteBufferSize(256*1024);

		setTcpNoDelay(true);
	}

	@Override
	public void setListening(boolean value) throws ComponentException
	{
			// Calling with the current state returns at once, so the root-directory check runs
			// only on an actual switch to listening.
			if (value == isListening())
			return;

		if(value == true)
		{
			// A null or empty root directory skips the check, and stopping never validates.
			if(rootDirectory!= null && rootDirectory.length() > 0)
			{
				// A configured root directory must be valid before listening starts.
				if(SftpUtils.isValidDirectory(rootDirectory) == false)
					throw new ComponentException(2001, "The path specified by RootDirectory is not valid: (" 
										+ rootDirectory + ").");
			}
		}

		// Reached only after validation passed; a thrown ComponentException means the base class
		// is never asked to change state.
		super.setListening(value);

		
	}


	/**
	 * A handler that is not an SftpServerListener, including null, is ignored and the current
	 * listener stays in place.
	 */
	@Override
	public void setEventListener(Object eventHandler)
	{
		// If the parent object is of type SftpServerListener, then let this object 
		// retain a copy of it.
		if (eventHandler instanceof SftpServerListener)
			this.eventListener = (SftpServerListener)eventHandler;
	}
	

	/// <summary>
	/// Returns the session registered under the given key, or null if there is none.
	/// </summary>
	/// <param name="userName">The key of the session to retrieve.</param>
	public SftpServerConnection getUser(String userName)
	{
		// The cast relies on connections being the SftpServerConnection objects built by
		// createConnection; a missing key gives null, which passes through the cast.
		return (SftpServerConnection)getConnection(userName);
	}

	/**
	 * Default version for new sessions, copied into each connection by createConnection.
	 * setProtocolVersion clamps it to 1..6: 0 becomes 1, 9 becomes 6, and 4 stays 4.
	 */
	private int protocolVersion = 3;

	/// <summary>
	///   Specifies the SFTP protocol version used for new SFTP sessions.
	/// </summary>
	/// <remarks>
	///   <p>The property can be set to a value between 1 and 6 inclusive.
	///   It defaults to 3.</p>
	/// </remarks>
	public int getProtocolVersion()
	{
		// Return the value.
		return protocolVersion;
	}

	/// 
	/// <summary>
	///   Set the SFTP protocol version used for new SFTP sessions.
	/// </summary>
	public void setProtocolVersion(int value)
	{
		// A version earlier than 1 isn't defined.
		if (value <= 0)
			value = 1;

		// A version 6 is the latest defined version.
		else if (value > 6)
			value = 6;

		// Save the value.
		protocolVersion = value;
	}

	/**
	 * Server-wide line ending, read and written through the ServerEOL config key; createConnection
	 * does not copy it into connections.
	 */
	private String serverEol = "\r\n";
	
	/// <summary>
	/// Gets the end-of-line characters of the server.
	/// </summary>
	public String getServerEol()
	{
		return serverEol;
	}

	/// <summary>
	/// Sets the end-of-line characters of the server.
	/// </summary>
	public void  setServerEol(String value)
	{
		// Stored as given; null is not replaced here.
		serverEol = value;
	}

	/**
	 * Kept non-null by setRootDirectory, validated in setListening and copied into each new
	 * connection.
	 */
	private String rootDirectory ="";

	/// <summary>
	/// Gets the root directory in the SftpServer.
	/// </summary>
	public String getRootDirectory()
	{
		return rootDirectory;
	}

	/// <summary>
	/// Sets the root directory to the provided string.
	/// </summary>
	public void setRootDirectory(String rootDir)
	{
		// Null is stored as empty, which setListening treats as no root directory to validate.
		if (rootDir == null)
			rootDir = "";

		rootDirectory = rootDir;
	}

	/**
	 * Set only through the UnixStyleDateFormat config key; initDefaults does not touch it, so it
	 * keeps its value across reset.
	 */
	private boolean unixStyleDateFormat = false;

	/// <summary>
	/// Controls whether the server generates dates in the file attributes according to the  
	/// Unix style time.  
	/// </summary>
	public boolean isUnixStyleDateFormat()
	{
		return unixStyleDateFormat;
	}

	
	@Override
	public void reset()
    {
        super.reset();

        // super.reset runs first so the defaults from initDefaults are the last values written.
        initDefaults();
    }

    @Override
	protected String config(ConfigEntry ce)
	{
		// Each branch handles both directions: a get returns the value as text, while a set falls
		// through to the final return of an empty string.
		if (ce.is("ProtocolVersion"))
		{
			if (ce.isGet())
				return "" + getProtocolVersion();
			else
				setProtocolVersion(ce.getIntValue());
		}
		else if (ce.is("ServerEOL"))
		{
			if (ce.isGet())
				return "" + getServerEol();
			else
				setServerEol(ce.getValue());
		}
		

		else if (ce.is("LongName"))
		{
			// Per-connection keys use ce.getKey() as the connection key; if no connection matches,
			// both get and set return an empty string and change nothing.
			SftpServerConnection connection =  getUser(ce.getKey());
			if (connection != null)
			{
				if (ce.isGet())
					return connection.getLongName();
				else
					connection.setLongName(ce.getValue());
			}
		}

		else if (ce.is("DirListBufferSize"))
		{
			SftpServerConnection connection =  getUser(ce.getKey());
			if (connection != null)
			{
				if (ce.isGet())
					return "" + connection.getDirListBufferSize();
				else
					connection.setDirListBufferSize(ce.getIntValue());
			}
		}


		else if (ce.is("SFTPErrorMessage") || ce.is("StatusDescription"))
		{
			SftpServerConnection connection =  getUser(ce.getKey());
			if (connection != null)
			{
				if (ce.isGet())
					return connection.getErrorMessage();
				else
					connection.setErrorMessage(ce.getValue());
			}
		}

		else if (ce.is("RestrictUserToHomeDir"))
		{
			SftpServerConnection connection =  getUser(ce.getKey());
			if (connection != null)
			{
				if (ce.isGet())
					return "" + connection.isRestrictUserToHomeDir();
				else
					connection.setRestrictUserToHomeDir(ce.getBoolValue());
			}
		}

		else if (ce.is("RootDirectory") || ce.is("UserRootDirectory"))
		{
			// Both keys change only the matching connection's root directory, not the server-wide
			// rootDirectory field.
			SftpServerConnection connection =  getUser(ce.getKey());
			if (connection != null)
			{
				if (ce.isGet())
					return connection.getRootDirectory();
				else
					connection.setRootDirectory(ce.getValue());
			}
		}

		else if (ce.is("ResolveOwnerAndGroup"))
		{
			SftpServerConnection connection =  getUser(ce.getKey());
			if (connection != null)
			{
				if (ce.isGet())
					return "" + connection.isResolveOwnerAndGroup();
				else
					connection.setResolveOwnerAndGroup(ce.getBoolValue());
			}
		}

		else if (ce.is("UnixStyleDateFormat"))
		{
			// Server-wide flag rather than a per-connection one.
			if (ce.isGet())
				return "" + unixStyleDateFormat;
			else
				unixStyleDateFormat = ce.getBoolValue();
		}
		
		else
			return super.config(ce);

		// Keys not matched above never reach here, because their base-class result is returned
		// directly.
		return "";
	}

	@Override
	protected ServerConnection createConnection(Socket client, String userToken )
	{

		// Create the session which handles the processing of 
		// the requests from the client.
		SftpServerConnection clientState = new SftpServerConnection(this ,client, userToken);

		clientState.setCertificate(getCertificate());
	
	
		clientState.setCompressionAlgorithms(getCompressionAlgorithms());
		clientState.setEncryptionAlgorithms(getEncryptionAlgorithms());
		clientState.setKeyExchangeAlgorithms(getKeyExchangeAlgorithms());
		clientState.setMacAlgorithms(getMacAlgorithms());
		clientState.setHostKeyAlgorithms(getHostKeyAlgorithms());

		String[] keyAlgorithms = getSupportedPublicKeyAlgorithms();
		
		// Checked after the algorithm setters but before the connection is returned, so on an
		// empty list the half-configured connection is dropped and ComponentException 1005 is
		// thrown.
		if (keyAlgorithms.length == 0)
			throw new ComponentException(1005, 
								"The specified certificate does not support any configured SSHPublicKeyAlgorithms."); 

		clientState.setPublicKeyAlgorithms(keyAlgorithms);
		clientState.setAuthMethods(getAuthMethods());
		clientState.setTimeout(getTimeout());
		clientState.setDefaultFilePermissions(this.getDefaultFilePermissions());
		clientState.setProtocolVersion(this.getProtocolVersion());
		clientState.setRootDirectory(this.getRootDirectory());
		// Debug logging is handed over as a LogDebug=<value> config string rather than through a
		// setter.
		clientState.config("LogDebug=" + this.getLogDebug());
		clientState.setMaxAuthAttempts(getMaxAuthAttempts());
		clientState.setDirListBufferSize(getDirListBufferSize());
		clientState.setKeepAliveInterval(getKeepAliveInterval());
		clientState.setIdleTimeout(getIdleTimeout());
	
		clientState.setFileNameEncoding(getFileNameEncoding());
	
		clientState.setBanner(getBanner());
		clientState.setKeyboardInteractivePrompts(getKeyboardInteractivePrompts());
		clientState.setMaxPacketSize(getMaxPacketSize());
		clientState.setMaxFileHandles(getMaxFileHandles());
		clientState.setServerIdentification(getServerIdentification());
		clientState.setWindowSize(getWindowSize());

		
		return clientState;
	}

	@Override
	protected void onConnectionRequest(String address, int port, boolean[] accept)
	{
		//Check MaxStartups and if the number of connections reached the limit,
		// refuse the connection.
		if (this.getConnectionCount() >= this.getMaxStartups())
		{
			// Example: with MaxStartups 10 and 10 open connections, accept[0] becomes false and a
			// throttling line is logged under connection ID -1.
			this.writeLog("-1", "MaxStartups throttling, drop connection from [" 
				+ address  + "]:" + port + " past MaxStartups");
			accept[0] = false;
		}

		// The listener is fired even after throttling and gets the same accept array, so it sees
		// the decision and can change it.
		if (this.eventListener != null)
			eventListener.fireConnectionRequest(address, port, accept);

	}

	@Override
protected void onError(String address, int port, String exceptionText)
	{
		if (this.eventListener != null)
			eventListener.fireError(address, port, exceptionText);
	}
	

	@Override
	public void onPeerIdentified(String peerAddress, String remoteIdent)
	{
		super.onPeerIdentified(peerAddress, remoteIdent);		

		// The base class handles the identification first; the remote identification string is
		// then stored through setPeerIdentification.
		setPeerIdentification(remoteIdent);
	}

	@Override
	public void onUserAuthRequest(String peerIP, String userName,  String serviceName, String authMethod, String password, 
				  boolean[] accept, boolean[] partialSuccess, String[] availableMethods, String errorMsg)
	{
		// One-element out-parameter that starts empty, so an accepted login whose listener
		// supplies no home directory stores an empty string.
		String[] homeDirectory = new String[1];
		homeDirectory[0] = "";
		
		// The connection is looked up by peer IP before the handler runs, but it is only used when
		// the request is accepted.
		SftpServerConnection connection = (SftpServerConnection)this.getConnections().get(peerIP);

		this.handleUserAuthRequest(peerIP,userName,  serviceName, authMethod, password, 
			   accept, partialSuccess, availableMethods, homeDirectory, errorMsg);

		if(accept[0] == true)
		{
			connection.setHomeDirectory(homeDirectory[0]);
			connection.setUserName(userName);
		}
		
	}
		
	
	/**
	 * Public entry that only relays to the listener; the array arguments are out-parameters the
	 * listener may fill.
	 */
	public void handleUserAuthRequest(String peerIP, String userName,  String serviceName, String authMethod, String password, 
		boolean[] accept, boolean[] partialSuccess, String[] availableMethods, String[] homeDirectory, String errorMsg)
	{
		if (this.eventListener != null)
			eventListener.fireUserAuthRequest(peerIP, userName,  serviceName, authMethod, password, accept, partialSuccess, availableMethods, homeDirectory, errorMsg);
	}

	
	@Override
	public void onChannelOpenRequest(String sessID, String channelID, String channelType, byte[] channelData, boolean[] accept)
	{	
		logInfo(sessID, "Received open channel request for " + channelType + " service.");
		// Only channels of type session, compared without regard to case, are accepted; every
		// other type is refused.
		if (channelType.equalsIgnoreCase("session"))
		{
			accept[0] = true;
		}
		else
		{
			accept[0] = false;
		}			
	}

	@Override
	public void onChannelData(String sessionID, String channelID, byte[] channelData)
	{
		super.onChannelData(sessionID, channelID, channelData);		 
	}

	@Override
	public void onChannelRequest(String peerAddress, String channelId, String requestType,  byte[] tReqData , boolean[] accept)
	{
		// See if the request is for starting a subsystem
		if (requestType.equalsIgnoreCase("subsystem"))
		{
			// The payload is read in order. A byte, a 32-bit integer, a string and a boolean come
			// before the subsystem name and are skipped, and the next string is the name.
			TlsBuffer uncodedBuffer = new TlsBuffer(tReqData);
			
			uncodedBuffer.readByte();
			uncodedBuffer.readUInt32();
			uncodedBuffer.readString();
			uncodedBuffer.readBoolean();
			String subsystem = uncodedBuffer.readString(); // Subsystem name

			// The connection is looked up by peer address, the same way the per-connection config
			// keys find it.
			SftpServerConnection clientState = this.getUser(peerAddress);
			this.logInfo(peerAddress, "Received channel request for subsystem " + subsystem + ".");
			if (subsystem.equalsIgnoreCase("sftp"))
			{
				// Only the first accepted sftp channel ID is stored; later sftp requests are still
				// accepted but keep the stored ID.
				if (clientState.getChannelId().length() == 0)
					clientState.setChannelId(channelId); // Initialize the channel ID with this client.
				accept[0] = true;
				return;
			}
		}
		// Reject all other channel requests.
		this.logInfo(peerAddress, "Received channel request for " + requestType + " .");
		// Any non-subsystem request, and any subsystem other than sftp, is logged and refused
		// here.
		accept[0] = false;
	}
 
	
	@Override
	public void onChannelEvent(String sessionId, String channelId, String requestType, byte[] byteData)
	{
		super.onChannelEvent(sessionId, channelId, requestType, byteData);		
	}

	@Override
	/// <summary>
	/// Checks to see if the incoming service request is valid.
	/// Only "ssh-userauth" is accepted.
	/// </summary>
	/// <param name="peerAddress">The name or IP address of the connected client. </param>
	/// <param name="serviceName">The name of the requested service. </param>
	/// <param name="accept">Returns whether the request has been accepted or not.  </param>
	public void onServiceRequest(String peerAddress, String serviceName, boolean[] accept)
	{
		this.logInfo(peerAddress, "Received request for service " + serviceName + ".");
		//Only allow the client to use the user auth service.
		if (serviceName.equalsIgnoreCase("ssh-userauth"))
			accept[0] = true;//Accept
		else
			accept[0] = false;
	}

	/**
	 * Sends the text both as a message event and as a level-1 Info log entry; both are no-ops
	 * without a listener.
	 */
	public void logInfo(String peerAddress, String message)
	{ 
		notifyMessage(peerAddress, message);
		log(peerAddress, 1, message, "Info");
		
	}

	@Override
	public void notifyMessage(String connID, String message)
	{
		if (this.eventListener != null)
			eventListener.fireMessage(connID, message);
	}

	@Override
	public void log(String peerAddress, int level, String logEntry, String logEntryType)
	{
		if (this.eventListener != null)
			eventListener.fireLog(peerAddress, level, logEntry, logEntryType);
	}

	@Override
	public void onConnectionStatus(String peerIPAddress, SshConnectionState connectionStatus)
	{
		super.onConnectionStatus(peerIPAddress, connectionStatus);

	
		updateState(false,false);

		
	}

	@Override
	public void onSftpRequest(String peerIP,  int requestType, String requestTypeDescription, int[] fieldTypes, String[] fieldNames, String[] supportedLanguages, String[] sshfxVerification)
	{
		// The base class handles the request first, then the listener is told.
		super.onSftpRequest(peerIP, requestType,  requestTypeDescription, fieldTypes, fieldNames, supportedLanguages,  sshfxVerification);

		// Notify the event thread.
		if (this.eventListener != null)
			eventListener.fireSftpRequest(peerIP, requestType, requestTypeDescription, fieldTypes, fieldNames, supportedLanguages, sshfxVerification);
	}

	@Override
	protected void onStatus(String recID, int reqID, String statusDescription)
	{
		// As with onSftpRequest, the base class sees the status before the listener.
		super.onStatus(recID, reqID, statusDescription);

		if (this.eventListener != null)
			eventListener.fireStatus(recID, reqID, statusDescription);
	}

	/**
	 * The file and directory callbacks each forward to the matching listener method. resultCode is
	 * a one-element out-parameter the listener fills; with no listener it stays as the caller set
	 * it.
	 */
	public void onDirList(String peerIP, String eventType, String filePath, int intValue, String[] entries, int[] resultCode)
	{
		if (this.eventListener != null)
			eventListener.fireDirList(peerIP, eventType, filePath, intValue, entries, resultCode);
	}

	public void onFileRemove(String peerIP, String eventType, String filePath, boolean boolValue, int[] resultCode)
	{
		if (this.eventListener != null)
			eventListener.fireFileRemove(peerIP, eventType, filePath, boolValue, resultCode);
	}

	public void onFileRename(String peerIP, String eventType, String filePath, String newFilePath, int[] resultCode)
	{
		if (this.eventListener != null)
			eventListener.fireFileRename(peerIP, eventType, filePath, newFilePath, resultCode);
	}

	// The listener may change the attributes; they are copied back only on success.
	public void onGetAttributes(String peerIP, String eventType, String filePath, int intValue, SftpFileAttributes attributes, int[] resultCode)
	{
		if (this.eventListener != null)
		{
			// Each attribute is wrapped in a one-element array so the listener can replace it. For
			// example, if it sets size[0] to 1024 and resultCode[0] to 0, the file's size becomes
			// 1024. Any non-zero code discards every edit.
			int[] flags = {attributes.getFlags()};
			long[] size = {attributes.getSize()};
			String[] owner = {attributes.getOwner()};
			String[] group = {attributes.getGroup()};
			int[] permissions = {attributes.getPermissions()};
			long[] accessTime = {attributes.getAccessTime()};
			long[] creationTime = {attributes.getCreationTime()};
			long[] modifiedTime = {attributes.getModifiedTime()};
			int[] fileType = {attributes.getFileType()};
			int[] attributeBits = {attributes.getAttributeBits()};
			String[] acl = {SftpUtils.getAcl(attributes)};
			eventListener.fireGetAttributes(peerIP, eventType, filePath, intValue, flags, size, owner, group, permissions,
							accessTime, creationTime, modifiedTime, fileType, attributeBits, acl, resultCode);
			if (resultCode[0] == 0)
			{
				attributes.setFlags(flags[0]);
				attributes.setSize(size[0]);
				attributes.setOwner(owner[0]);
				attributes.setGroup(group[0]);
				attributes.setPermissions(permissions[0]);
				attributes.setAccessTime(accessTime[0]);
				attributes.setCreationTime(creationTime[0]);
				attributes.setModifiedTime(modifiedTime[0]);
				attributes.setFileType(fileType[0]);
				attributes.setAttributeBits(attributeBits[0]);
				SftpUtils.setAcl(attributes, acl[0]);
			}
		}
	}

	public void onSetAttributes(String peerIP, String eventType, String filePath, SftpFileAttributes attributes, boolean boolValue, int[] resultCode)
	{
		// Attributes are passed as plain values, so the listener cannot change them through this
		// call; only resultCode comes back.
		if (this.eventListener != null)
			eventListener.fireSetAttributes(peerIP, eventType, filePath, attributes.getFlags(), attributes.getSize(), attributes.getOwner(), attributes.getGroup(), attributes.getPermissions(), attributes.getAccessTime(),
							attributes.getCreationTime(),  attributes.getModifiedTime(), attributes.getFileType(), attributes.getAttributeBits(), SftpUtils.getAcl(attributes), boolValue, resultCode);
	}

	public void onDirRemove(String peerIP, String eventType, String filePath, boolean boolValue, int[] resultCode)
	{
		if (this.eventListener != null)
			eventListener.fireDirRemove(peerIP, eventType, filePath, boolValue, resultCode);
	}

	public void onDirCreate(String peerIP, String eventType, String filePath, SftpFileAttributes attributes, boolean boolValue, int[] resultCode)
	{
		// As in onSetAttributes, attribute changes made by the listener do not flow back; only
		// resultCode does.
		if (this.eventListener != null)
			eventListener.fireDirCreate(peerIP, eventType, filePath, attributes.getFlags(), attributes.getSize(), attributes.getOwner(), attributes.getGroup(), attributes.getPermissions(), attributes.getAccessTime(),
							attributes.getCreationTime(),  attributes.getModifiedTime(), attributes.getFileType(), attributes.getAttributeBits(), SftpUtils.getAcl(attributes), boolValue, resultCode);
	}

	public void onFileOpen(String peerIP, String eventType, String filePath, int intValue, int intValue2, SftpFileAttributes attributes, String[] handle, boolean boolValue, int[] resultCode)
	{
		// Attributes go out by value; handle and resultCode are the arrays the listener can fill.
		if (this.eventListener != null)
			eventListener.fireFileOpen(peerIP, eventType, filePath, intValue, intValue2, attributes.getFlags(), attributes.getSize(), attributes.getOwner(), attributes.getGroup(), attributes.getPermissions(), attributes.getAccessTime(),
							attributes.getCreationTime(), attributes.getModifiedTime(), attributes.getFileType(), attributes.getAttributeBits(), SftpUtils.getAcl(attributes), handle, boolValue, resultCode);
	}

	public void onFileRead(String peerIP, String eventType, String filePath, long longValue, int intValue, int[] resultCode)
	{
		if (this.eventListener != null)
			eventListener.fireFileRead(peerIP, eventType, filePath, longValue, intValue, resultCode);
	}

	public void onFileWrite(String peerIP, String eventType, String filePath, long longValue, boolean boolValue, int[] resultCode)
	{
		if (this.eventListener != null)
			eventListener.fireFileWrite(peerIP, eventType, filePath, longValue, boolValue, resultCode);
	}

	public void onCreateLink(String peerIP, String eventType, String filePath, String str, int intValue, boolean boolValue, int[] resultCode)
	{
		if (this.eventListener != null)
			eventListener.fireCreateLink(peerIP, eventType, filePath, str, intValue, boolValue, resultCode);

	}

	public void onFileClose(String peerIP, String eventType, String filePath, boolean boolValue, int[] resultCode)
	{
		if (this.eventListener != null)
			eventListener.fireFileClose(peerIP, eventType, filePath, boolValue, resultCode);
	}
	
}
