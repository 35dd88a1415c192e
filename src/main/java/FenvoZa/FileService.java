/*
 * Declares what a file service offers: the name and modification time of a file, input and output
 * streams opened with an option, and listing, existence, type and parent lookups by path.
 */
package FenvoZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileService
{
	String getName(String file);

	long getLastModified(String file) throws HttpException;

	InputStream openInput(String file, String option, boolean catchedByClient) throws IOException;

	OutputStream openOutput(String file, String option, boolean catchedByClient) throws IOException;

	FileEntry[] listFiles(String path, String filter, String type) throws IOException, HttpException;

	boolean exists(String path, String name) throws IOException, HttpException;

	String getType(String path, String name) throws IOException, HttpException;

	String getParent(String path) throws IOException, HttpException;
}
