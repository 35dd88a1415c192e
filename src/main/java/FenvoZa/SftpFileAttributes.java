/*
 * Holds one file's attributes in SFTP form and can fill them from the attribute map of the SFTP
 * server side. For each group it finds, it sets a flag bit. Groups that are missing or have the
 * wrong type keep zero or empty-string values, and their bit stays clear.
 */
package FenvoZa;

import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Collection;
import java.util.Map;

/// The attributes of a file as SFTP carries them (times in seconds, permissions as Unix bits).
public class SftpFileAttributes
{
	private int flags, permissions, fileType, attributeBits;
	private long size, accessTime, creationTime, modifiedTime;
	private String owner = "", group = "";
	String acl = "";

	public SftpFileAttributes()
	{
	}

	/// Takes the attributes from the map of names that the SFTP subsystem works with.
	public SftpFileAttributes(Map<String, ?> a)
	{
		Object v;
		// Bits set here: 0x1 size, 0x80 owner or group, 0x4 permissions, then 0x8, 0x10 and 0x20
		// for access, creation and modified time.
		if((v = a.get("size")) instanceof Number) { size = ((Number)v).longValue(); flags |= 0x1; }
		if((v = a.get("owner")) != null) { owner = v.toString(); flags |= 0x80; }
		if((v = a.get("group")) != null) { group = v.toString(); flags |= 0x80; }
		if((v = a.get("permissions")) instanceof Collection)
		{
			// Each PosixFilePermission becomes one bit by its ordinal: OWNER_READ, ordinal 0,
			// gives 1<<8 = 0400, and OTHERS_EXECUTE, ordinal 8, gives 1. So rwxr-x--- yields 0750.
			// Each element must be a PosixFilePermission, or the cast throws.
			for(Object p : (Collection<?>)v)
				permissions |= 1 << (8 - ((PosixFilePermission)p).ordinal());
			flags |= 0x4;
		}
		// Times become whole seconds by integer division of the milliseconds: 1500 ms gives 1.
		if((v = a.get("lastAccessTime")) instanceof FileTime) { accessTime = ((FileTime)v).toMillis() / 1000; flags |= 0x8; }
		if((v = a.get("creationTime")) instanceof FileTime) { creationTime = ((FileTime)v).toMillis() / 1000; flags |= 0x10; }
		if((v = a.get("lastModifiedTime")) instanceof FileTime) {
			modifiedTime = ((FileTime)v).toMillis() / 1000;
			flags |= 0x20;
		}
	}

	public int getFlags() { return flags; }
	public void setFlags(int value) { flags = value; }
	public long getSize() { return size; }
	public void setSize(long value) { size = value; }
	public String getOwner() { return owner; }
	public void setOwner(String value) { owner = value; }
	public String getGroup() { return group; }
	public void setGroup(String value) { group = value; }
	public int getPermissions() { return permissions; }
	public void setPermissions(int value) { permissions = value; }
	public long getAccessTime() { return accessTime; }
	public void setAccessTime(long value) { accessTime = value; }
	public long getCreationTime() { return creationTime; }
	public void setCreationTime(long value) { creationTime = value; }
	public long getModifiedTime() { return modifiedTime; }
	public void setModifiedTime(long value) { modifiedTime = value; }
	public int getFileType() { return fileType; }
	public void setFileType(int value) { fileType = value; }
	public int getAttributeBits() { return attributeBits; }
	public void setAttributeBits(int value) { attributeBits = value; }
}
