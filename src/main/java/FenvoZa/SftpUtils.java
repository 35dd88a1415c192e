/*
 * Static helpers that test whether a path is an existing directory and that read or write an
 * attribute set's acl field.
 */
package FenvoZa;

import java.io.File;

class SftpUtils
{
	public static boolean isValidDirectory(String path)
	{
		return new File(path).isDirectory();
	}

	public static String getAcl(SftpFileAttributes attributes)
	{
		return attributes.acl;
	}

	public static void setAcl(SftpFileAttributes attributes, String acl)
	{
		attributes.acl = acl;
	}
}
