/*
 * Holds a parsed URI and turns it into a local file path.
 */
package FenvoZa;

import java.io.File;
import java.net.URI;

/// A file: URI.
class FileUri
{
	private final URI uri;

	public FileUri(String uri) throws Exception
	{
		this.uri = new URI(uri);
	}

	public String toLocalPath()
	{
		return new File(uri).getPath();
	}
}
