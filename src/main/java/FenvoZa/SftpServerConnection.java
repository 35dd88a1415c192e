/*
 * Serves one SFTP client and reports each file-system event of its session to the server settings
 * object. Options set on the connection are copied into the SSH session only when attach binds it,
 * so they must be set before that. Each refusable handler passes a one-element result-code array
 * to a server callback. check then turns a non-zero code into AccessDeniedException, which ends
 * the listener call. Received requests and closing handles are reported, but no code is read back
 * for them.
 */
package FenvoZa;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.AccessDeniedException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.SftpModuleProperties;
import org.apache.sshd.sftp.common.SftpConstants;
import org.apache.sshd.sftp.server.DirectoryHandle;
import org.apache.sshd.sftp.server.FileHandle;
import org.apache.sshd.sftp.server.Handle;
import org.apache.sshd.sftp.server.SftpEventListener;

/// The SFTP session of one client: it is served the RootDirectory (or its home directory when restricted to it),
/// and it reports each file operation to the server's events before the operation runs; a listener that sets
/// a non-zero result code refuses the operation.
public class SftpServerConnection extends SshServerConnection implements SftpEventListener
{
	private final SftpServerSettings server;
	/**
	 * Strings start empty rather than null; check tests errorMessage.isEmpty().
	 */
	private String longName = "", errorMessage = "", rootDirectory = "", homeDirectory = "", userName = "", channelId = "";
	private String fileNameEncoding = "";
	/**
	 * protocolVersion starts at 3. Zero for idleTimeout or maxFileHandles leaves the library
	 * default, as attach shows.
	 */
	private int dirListBufferSize, protocolVersion = 3, idleTimeout, maxFileHandles, defaultFilePermissions;
	private boolean restrictUserToHomeDir, resolveOwnerAndGroup;

	public SftpServerConnection(SftpServerSettings server, Socket socket, String id)
	{
		super(socket, id);
		this.server = server;
	}

	public String getLongName() { return longName; }
	public void setLongName(String value) { longName = value; }
	public int getDirListBufferSize() { return dirListBufferSize; }
	public void setDirListBufferSize(int value) { dirListBufferSize = value; }
	public String getErrorMessage() { return errorMessage; }
	public void setErrorMessage(String value) { errorMessage = value; }
	public boolean isRestrictUserToHomeDir() { return restrictUserToHomeDir; }
	public void setRestrictUserToHomeDir(boolean value) { restrictUserToHomeDir = value; }
	public String getRootDirectory() { return rootDirectory; }
	public void setRootDirectory(String value) { rootDirectory = value; }
	public boolean isResolveOwnerAndGroup() { return resolveOwnerAndGroup; }
	public void setResolveOwnerAndGroup(boolean value) { resolveOwnerAndGroup = value; }
	public void setDefaultFilePermissions(int value) { defaultFilePermissions = value; }
	public void setProtocolVersion(int value) { protocolVersion = value; }
	public void setIdleTimeout(int value) { idleTimeout = value; }
	public void setFileNameEncoding(String value) { fileNameEncoding = value; }
	public void setMaxFileHandles(int value) { maxFileHandles = value; }
	public void setHomeDirectory(String value) { homeDirectory = value; }
	public void setUserName(String value) { userName = value; }
	public String getChannelId() { return channelId; }
	public void setChannelId(String value) { channelId = value; }

	@Override
	void attach(ServerSession s)
	{
		// The base records the session first, then each option that has a value is copied onto it.
		// Versions below 3 and non-positive limits are skipped. idleTimeout is in seconds, so 300
		// becomes a five-minute Duration.
		super.attach(s);
		if(protocolVersion >= 3)
			SftpModuleProperties.SFTP_VERSION.set(s, protocolVersion);
		if(idleTimeout > 0)
			CoreModuleProperties.IDLE_TIMEOUT.set(s, Duration.ofSeconds(idleTimeout));
		if(maxFileHandles > 0)
			SftpModuleProperties.MAX_OPEN_HANDLES_PER_SESSION.set(s, maxFileHandles);
		// An unknown encoding name makes Charset.forName throw here, during attach.
		if(fileNameEncoding != null && !fileNameEncoding.isEmpty())
			SftpModuleProperties.NAME_DECODING_CHARSET.set(s, Charset.forName(fileNameEncoding));
	}

	/// The directory this session is served: the root, or the home directory under it when restricted to it.
	Path getServedDirectory()
	{
		// The home directory is used only when restricted and non-null; otherwise the empty path
		// is resolved. An empty result maps to "/", and the path is made absolute.
		String dir = new LocalFileService(new FileRoot(rootDirectory)).resolvePath(
			restrictUserToHomeDir && homeDirectory != null ? homeDirectory : "");
		return Paths.get(dir.isEmpty() ? "/" : dir).toAbsolutePath();
	}

	private void check(int[] resultCode, Object path) throws IOException
	{
		if(resultCode[0] == 0)
			return;
		// The configured errorMessage takes precedence; without one, code 5 gives "Refused by the
		// server (status 5).". The server is told the status before the exception is thrown.
		String msg = errorMessage.isEmpty() ? "Refused by the server (status " + resultCode[0] + ")." : errorMessage;
		server.onStatus(id, resultCode[0], msg);
		throw new AccessDeniedException(String.valueOf(path), null, msg);
	}

	private static SftpFileAttributes attributes(Path p)
	{
		Map<String, Object> a = new HashMap<>();
		try
		{
			// NOFOLLOW_LINKS reads a link itself, not its target. When there is no posix view, or
			// the read fails (as for a file not yet created), the map stays empty and every flag
			// stays clear.
			a.putAll(Files.readAttributes(p, "posix:*", LinkOption.NOFOLLOW_LINKS));
		}
		catch(IOException | UnsupportedOperationException e) { }
		return new SftpFileAttributes(a);
	}

	@Override
	public void received(ServerSession s, int type, int requestId)
	{
		// Only the request type and its name carry data, and no result is read back, so requests
		// cannot be refused here.
		server.onSftpRequest(id, type, SftpConstants.getCommandMessageName(type), new int[0], new String[0],
			new String[0], new String[0]);
	}

	@Override
	public void opening(ServerSession s, String remoteHandle, Handle h) throws IOException
	{
		// Directory handles pass without an event.
		if(!(h instanceof FileHandle))
			return;
		int[] rc = {0};
		server.onFileOpen(id, userName, h.getFile().toString(), ((FileHandle)h).getAccessMask(),
			((FileHandle)h).getOpenOptions().size(), attributes(h.getFile()), new String[] {remoteHandle}, true, rc);
		check(rc, h.getFile());
	}

	@Override
	public void readEntries(ServerSession s, String remoteHandle, DirectoryHandle h, Map<String, Path> entries)
		throws IOException
	{
		int[] rc = {0};
		// Only the entry names, the map's keys, go to the server.
		server.onDirList(id, userName, h.getFile().toString(), 1, entries.keySet().toArray(new String[0]), rc);
		check(rc, h.getFile());
	}

	@Override
	public void reading(ServerSession s, String remoteHandle, FileHandle h, long offset, byte[] data, int off, int len)
		throws IOException
	{
		int[] rc = {0};
		// Only offset and length are passed, not the bytes read.
		server.onFileRead(id, userName, h.getFile().toString(), offset, len, rc);
		check(rc, h.getFile());
	}

	@Override
	public void writing(ServerSession s, String remoteHandle, FileHandle h, long offset, byte[] data, int off, int len)
		throws IOException
	{
		int[] rc = {0};
		server.onFileWrite(id, userName, h.getFile().toString(), offset, true, rc);
		check(rc, h.getFile());
	}

	@Override
	public void closing(ServerSession s, String remoteHandle, Handle h)
	{
		// A fresh result array is passed and never checked, so closing cannot be refused.
		server.onFileClose(id, userName, h.getFile().toString(), true, new int[] {0});
	}

	@Override
	public void removing(ServerSession s, Path path, boolean isDirectory) throws IOException
	{
		int[] rc = {0};
		if(isDirectory)
			server.onDirRemove(id, userName, path.toString(), true, rc);
		else
			server.onFileRemove(id, userName, path.toString(), true, rc);
		check(rc, path);
	}

	@Override
	public void moving(ServerSession s, Path src, Path dst, Collection<CopyOption> opts) throws IOException
	{
		int[] rc = {0};
		server.onFileRename(id, userName, src.toString(), dst.toString(), rc);
		check(rc, src);
	}

	@Override
	public void creating(ServerSession s, Path path, Map<String, ?> attrs) throws IOException
	{
		int[] rc = {0};
		// The requested attributes pass through SftpFileAttributes, so only the entries that class
		// reads reach the server.
		server.onDirCreate(id, userName, path.toString(), new SftpFileAttributes(attrs), true, rc);
		check(rc, path);
	}

	@Override
	public void modifyingAttributes(ServerSession s, Path path, Map<String, ?> attrs) throws IOException
	{
		int[] rc = {0};
		server.onSetAttributes(id, userName, path.toString(), new SftpFileAttributes(attrs), true, rc);
		check(rc, path);
	}

	@Override
	public void linking(ServerSession s, Path src, Path target, boolean symLink) throws IOException
	{
		int[] rc = {0};
		// symLink is passed as 1 when true, else 0.
		server.onCreateLink(id, userName, src.toString(), target.toString(), symLink ? 1 : 0, true, rc);
		check(rc, src);
	}
}
