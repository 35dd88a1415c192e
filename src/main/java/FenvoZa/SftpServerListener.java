/*
 * Declares the callbacks an SFTP server raises for connections, authentication, logging and each
 * file-system operation. Results come back through one-element arrays that the server passes in
 * and reads once the call returns. Every method has an empty default body, so an implementation
 * overrides only the events it handles, and in each other event the arrays keep whatever the
 * server put in them.
 */
package FenvoZa;

/// Receives the events of an SFTP server. A listener refuses a request by setting accept[0] to false,
/// or resultCode[0] to a non-zero SFTP status. Each event is ignored unless overridden.
public interface SftpServerListener
{
	/**
	 * Leaving accept[0] unchanged keeps the value the server placed there.
	 */
	default void fireConnectionRequest(String address, int port, boolean[] accept) { }

	default void fireError(String address, int port, String message) { }

	/**
	 * accept, partialSuccess, availableMethods and homeDir are output slots at index 0. errorMsg
	 * is a plain String, so assigning it inside the method never reaches the caller.
	 */
	default void fireUserAuthRequest(String connectionId, String user, String service, String authMethod, String password,
		boolean[] accept, boolean[] partialSuccess, String[] availableMethods, String[] homeDir, String errorMsg) { }

	default void fireMessage(String connectionId, String message) { }

	default void fireLog(String connectionId, int level, String message, String logType) { }

	default void fireSftpRequest(String connectionId, int requestType, String description, int[] fieldTypes,
		String[] fieldNames, String[] languages, String[] verification) { }

	default void fireStatus(String connectionId, int requestId, String description) { }

	/**
	 * beforeExec is an int here, while the other file events take a boolean. Directory entries go
	 * back through the entries array.
	 */
	default void fireDirList(String connectionId, String user, String path, int beforeExec, String[] entries,
		int[] resultCode) { }

	default void fireFileRemove(String connectionId, String user, String path, boolean beforeExec, int[] resultCode) { }

	default void fireFileRename(String connectionId, String user, String path, String newPath, int[] resultCode) { }

	/**
	 * Each attribute has its own one-element array, and the listener writes its value at index 0.
	 * The status goes through resultCode in the same way as in the other file events.
	 */
	default void fireGetAttributes(String connectionId, String user, String path, int flags, int[] attrFlags, long[] size,
		String[] owner, String[] group, int[] permissions, long[] accessTime, long[] creationTime, long[] modifiedTime,
		int[] fileType, int[] attributeBits, String[] acl, int[] resultCode) { }

	default void fireSetAttributes(String connectionId, String user, String path, int flags, long size, String owner,
		String group, int permissions, long accessTime, long creationTime, long modifiedTime, int fileType,
		int attributeBits, String acl, boolean beforeExec, int[] resultCode) { }

	default void fireDirRemove(String connectionId, String user, String path, boolean beforeExec, int[] resultCode) { }

	default void fireDirCreate(String connectionId, String user, String path, int flags, long size, String owner,
		String group, int permissions, long accessTime, long creationTime, long modifiedTime, int fileType,
		int attributeBits, String acl, boolean beforeExec, int[] resultCode) { }

	/**
	 * The listener can return a handle for the opened file in handle[0]. The requested attributes
	 * arrive as plain values, so changing them does not reach the server.
	 */
	default void fireFileOpen(String connectionId, String user, String path, int desiredAccess, int openFlags, int flags,
		long size, String owner, String group, int permissions, long accessTime, long creationTime, long modifiedTime,
		int fileType, int attributeBits, String acl, String[] handle, boolean beforeExec, int[] resultCode) { }

	/**
	 * fireFileRead has no beforeExec flag, unlike the write, open and close events.
	 */
	default void fireFileRead(String connectionId, String user, String path, long offset, int length, int[] resultCode) { }

	default void fireFileWrite(String connectionId, String user, String path, long offset, boolean beforeExec,
		int[] resultCode) { }

	default void fireCreateLink(String connectionId, String user, String path, String target, int linkType,
		boolean beforeExec, int[] resultCode) { }

	default void fireFileClose(String connectionId, String user, String path, boolean beforeExec, int[] resultCode) { }
}
